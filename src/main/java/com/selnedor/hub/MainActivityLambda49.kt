/*
 * Runnable that calls renderFloatLambda86 on the captured activity when run.
 */
package com.selnedor.hub

class MainActivityLambda49(private val activity: MainActivity) : Runnable {
    override fun run() {
        MainActivity.renderFloatLambda86(activity)
    }
}
