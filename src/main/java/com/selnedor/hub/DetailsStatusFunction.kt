/*
 * Each invocation returns whatever MainActivity.detailsForStatus gives for the captured activity
 * and status.
 */
package com.selnedor.hub

internal class DetailsStatusFunction(val activity: MainActivity, val status: AppStatus) : () -> Any? {
    override fun invoke(): Any? {
        return MainActivity.detailsForStatus(activity, status)
    }
}
