/*
 * A dialog button click forwards the captured APK URL, the dialog and the button index to
 * confirmDownloadInstall.
 */
package com.selnedor.hub

import android.content.DialogInterface

internal class DownloadConfirmClickListener(val activity: MainActivity, val apkUrl: String) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        MainActivity.confirmDownloadInstall(activity, apkUrl, di, i)
    }
}
