/*
 * A dialog click passes the activity, the captured source array, the dialog and the chosen index
 * to MainActivity.sourceDialogClick.
 */
package com.selnedor.hub

import android.content.DialogInterface

internal class SourceDialogClickListener(val activity: MainActivity, val sources: Array<Repo.Source>) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        MainActivity.sourceDialogClick(activity, sources, di, i)
    }
}
