/*
 * Each invocation returns whatever MainActivity.detailsForEntry gives for the captured activity
 * and entry.
 */
package com.selnedor.hub

internal class DetailsEntryFunction(val activity: MainActivity, val entry: HubEntry) : () -> Any? {
    override fun invoke(): Any? {
        return MainActivity.detailsForEntry(activity, entry)
    }
}
