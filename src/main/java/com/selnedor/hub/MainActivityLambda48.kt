/*
 * Click listener that opens details for the status captured at creation.
 */
package com.selnedor.hub

import android.view.View

class MainActivityLambda48(private val activity: MainActivity, private val status: AppStatus) : View.OnClickListener {
    override fun onClick(v: View?) = activity.showDetails(status)
}
