/*
 * Binds one filter; each click passes activity, filter and clicked view onward.
 */
package com.selnedor.hub

import android.view.View

class MainActivityLambda50(private val activity: MainActivity, private val filter: MainActivity.Filter) : View.OnClickListener {
    override fun onClick(v: View?) = MainActivity.renderChipsLambda117Lambda115Lambda114(activity,filter,v)
}
