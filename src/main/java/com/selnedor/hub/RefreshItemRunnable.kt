package com.selnedor.hub

/**
 * The item stays Any?, so a null item is forwarded to refreshItem as is.
 */
internal class RefreshItemRunnable(val activity: MainActivity, val item: Any?) : Runnable {
    override fun run() {
        MainActivity.refreshItem(activity, item)
    }
}
