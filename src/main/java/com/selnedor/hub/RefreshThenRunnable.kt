/*
 * The untyped items, the activity and the list function all go unchanged to
 * MainActivity.refreshThenRun.
 */
package com.selnedor.hub

internal class RefreshThenRunnable(val items: Any?, val activity: MainActivity, val function: (List<*>) -> Any?) : Runnable {
    override fun run() {
        MainActivity.refreshThenRun(items, activity, function)
    }
}
