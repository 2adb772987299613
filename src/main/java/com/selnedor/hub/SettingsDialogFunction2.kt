package com.selnedor.hub

import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Pairs the dialog with settingsDialogServer; SettingsDialogFunction1 uses settingsDialogHistory instead.
 */
internal class SettingsDialogFunction2(val dialog: BottomSheetDialog, val activity: MainActivity) : () -> Any? {
    override fun invoke(): Any? {
        return MainActivity.settingsDialogServer(dialog, activity)
    }
}
