package com.selnedor.hub

/**
 * The package stays Any?, so a null package is forwarded to refreshItem as is.
 */
internal class RefreshItemRunnable(val activity: MainActivity, val pkg: Any?) : Runnable {
    override fun run() {
        MainActivity.refreshItem(activity, pkg)
    }
}
