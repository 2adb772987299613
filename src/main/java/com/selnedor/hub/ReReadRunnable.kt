/*
 * Running it calls MainActivity.reReadInstalledDone with the activity captured at construction.
 */
package com.selnedor.hub

internal class ReReadRunnable(val activity: MainActivity) : Runnable {
    override fun run() {
        MainActivity.reReadInstalledDone(activity)
    }
}
