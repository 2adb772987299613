/*
 * A swipe-to-refresh gesture calls activity.refresh on the captured activity each time it fires.
 */
package com.selnedor.hub

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

internal class RefreshListener(val activity: MainActivity) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        activity.refresh()
    }
}
