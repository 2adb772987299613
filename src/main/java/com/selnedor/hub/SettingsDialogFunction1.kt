package com.selnedor.hub

import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Pairs the dialog with settingsDialogHistory; SettingsDialogFunction2 uses settingsDialogServer instead.
 */
internal class SettingsDialogFunction1(val dialog: BottomSheetDialog, val activity: MainActivity) : () -> Any? {
    override fun invoke(): Any? {
        return MainActivity.settingsDialogHistory(dialog, activity)
    }
}
