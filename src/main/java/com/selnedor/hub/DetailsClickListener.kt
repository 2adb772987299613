/*
 * Each click opens details for the status captured at construction, via activity.showDetails.
 */
package com.selnedor.hub

import android.view.View

internal class DetailsClickListener(val activity: MainActivity, val status: AppStatus) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.showDetails(status)
    }
}
