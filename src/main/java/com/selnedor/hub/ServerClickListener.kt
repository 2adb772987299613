/*
 * Each click passes the captured activity and the clicked view to
 * MainActivity.onCreateServerClick.
 */
package com.selnedor.hub

import android.view.View

internal class ServerClickListener(val activity: MainActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        MainActivity.onCreateServerClick(activity, view)
    }
}
