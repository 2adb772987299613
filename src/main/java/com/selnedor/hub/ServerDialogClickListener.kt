/*
 * The dialog and button index are ignored, so any button click opens showServerDialog.
 */
package com.selnedor.hub

import android.content.DialogInterface

internal class ServerDialogClickListener(val activity: MainActivity) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        activity.showServerDialog()
    }
}
