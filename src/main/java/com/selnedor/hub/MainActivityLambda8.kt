/*
 * Opens the activity's source dialog on any click, ignoring the view.
 */
package com.selnedor.hub

import android.view.View

class MainActivityLambda8(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View?) = activity.showSourceDialog()
}
