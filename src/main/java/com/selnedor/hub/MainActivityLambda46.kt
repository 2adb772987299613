/*
 * Captures a file, activity and dialog, then forwards all three to showSettingsLambda214 when
 * invoked.
 */
package com.selnedor.hub

import com.google.android.material.bottomsheet.BottomSheetDialog
import java.io.File

class MainActivityLambda46(private val file: File, private val activity: MainActivity, private val dialog: BottomSheetDialog) : () -> Any? {
    override fun invoke() = MainActivity.showSettingsLambda214(file,activity,dialog)
}
