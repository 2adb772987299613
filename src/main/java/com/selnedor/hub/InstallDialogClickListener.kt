/*
 * Any button click on the dialog passes the activity, dialog and button index to
 * MainActivity.ensureCanInstallClick.
 */
package com.selnedor.hub

import android.content.DialogInterface

internal class InstallDialogClickListener(val activity: MainActivity) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        MainActivity.ensureCanInstallClick(activity, di, i)
    }
}
