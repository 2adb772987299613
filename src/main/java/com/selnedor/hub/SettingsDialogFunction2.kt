package com.selnedor.hub

import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Pairs the dialog with settingsDialogB; SettingsDialogFunction1 uses settingsDialogA instead.
 */
internal class SettingsDialogFunction2(val dialog: BottomSheetDialog, val activity: MainActivity) : () -> Any? {
    override fun invoke(): Any? {
        return MainActivity.settingsDialogB(dialog, activity)
    }
}
