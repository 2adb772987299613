package com.selnedor.hub

import android.view.View

/**
 * The retry flag is fixed per listener, so each value needs its own instance.
 */
internal class MessageClickListener(val retry: Boolean, val activity: MainActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        MainActivity.showMessageClick(retry, activity, view)
    }
}
