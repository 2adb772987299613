/*
 * Running it passes the captured item list and activity to MainActivity.reReadInstalledItems.
 */
package com.selnedor.hub

internal class ReReadItemsRunnable(val items: List<*>, val activity: MainActivity) : Runnable {
    override fun run() {
        MainActivity.reReadInstalledItems(items, activity)
    }
}
