/*
 * A dialog button click passes the captured EditText and activity, the dialog and the button index
 * to MainActivity.serverInputClick.
 */
package com.selnedor.hub

import android.content.DialogInterface
import android.widget.EditText

internal class ServerInputClickListener(val edit: EditText, val activity: MainActivity) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        MainActivity.serverInputClick(edit, activity, di, i)
    }
}
