/*
 * Runnable handing the activity and captured function to refreshThenLambda194.
 */
package com.selnedor.hub

class MainActivityLambda9(private val activity: MainActivity, private val function: (Any?)->Any?) : Runnable {
    override fun run() {
        MainActivity.refreshThenLambda194(activity,function)
    }
}
