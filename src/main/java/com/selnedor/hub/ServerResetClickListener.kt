/*
 * A dialog button click passes the activity, the dialog and the button index to
 * MainActivity.serverResetClick.
 */
package com.selnedor.hub

import android.content.DialogInterface

internal class ServerResetClickListener(val activity: MainActivity) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        MainActivity.serverResetClick(activity, di, i)
    }
}
