/*
 * Takes no arguments and runs buildHeaderLambda31 with the stored activity.
 */
package com.selnedor.hub

class MainActivityLambda7(private val activity: MainActivity) : () -> Any? {
    override fun invoke() = MainActivity.buildHeaderLambda31(activity)
}
