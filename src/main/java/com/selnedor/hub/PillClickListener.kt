/*
 * Each click passes the captured status, activity and entry plus the clicked view to
 * MainActivity.actionPillClick.
 */
package com.selnedor.hub

import android.view.View

internal class PillClickListener(val status: AppStatus, val activity: MainActivity, val entry: HubEntry) : View.OnClickListener {
    override fun onClick(view: View) {
        MainActivity.actionPillClick(status, activity, entry, view)
    }
}
