/*
 * Forwards each package, success flag and optional message, plus the activity, to
 * onResumeLambda20.
 */
package com.selnedor.hub

class MainActivityLambda51(private val activity: MainActivity) : (String, Boolean, String?)->Unit {
    override fun invoke(pkg: String, ok: Boolean, message: String?) { MainActivity.onResumeLambda20(activity,pkg,ok,message) }
}
