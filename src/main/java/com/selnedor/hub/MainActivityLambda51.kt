package com.selnedor.hub

/**
 * Adapts the three-argument callback to the activity's onResumeLambda20 handler.
 */
class MainActivityLambda51(private val activity: MainActivity) : (String, Boolean, String?)->Unit {
    override fun invoke(text: String, flag: Boolean, detail: String?) { MainActivity.onResumeLambda20(activity,text,flag,detail) }
}
