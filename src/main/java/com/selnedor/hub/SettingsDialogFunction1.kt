package com.selnedor.hub

import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Pairs the dialog with settingsDialogA; SettingsDialogFunction2 uses settingsDialogB instead.
 */
internal class SettingsDialogFunction1(val dialog: BottomSheetDialog, val activity: MainActivity) : () -> Any? {
    override fun invoke(): Any? {
        return MainActivity.settingsDialogA(dialog, activity)
    }
}
