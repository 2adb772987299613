package com.selnedor.hub

import android.view.View

/**
 * The Boolean is fixed per listener, so each value needs its own instance.
 */
internal class MessageClickListener(val value: Boolean, val activity: MainActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        MainActivity.showMessageClick(value, activity, view)
    }
}
