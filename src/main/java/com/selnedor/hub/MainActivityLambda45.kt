/*
 * Holds a dialog and activity so showSettingsLambda211 can run later without arguments.
 */
package com.selnedor.hub

import com.google.android.material.bottomsheet.BottomSheetDialog

class MainActivityLambda45(private val dialog: BottomSheetDialog, private val activity: MainActivity) : () -> Any? {
    override fun invoke() = MainActivity.showSettingsLambda211(dialog,activity)
}
