/*
 * Running it calls MainActivity.refreshDone with the activity captured at construction.
 */
package com.selnedor.hub

internal class RefreshRunnable(val activity: MainActivity) : Runnable {
    override fun run() {
        MainActivity.refreshDone(activity)
    }
}
