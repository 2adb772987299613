package com.selnedor.hub

/**
 * Keeps the text fixed for each progress value this callback later receives.
 */
class MainActivityLambda52(private val activity: MainActivity, private val text: String) : (Int)->Any? {
    override fun invoke(value: Int): Any? = MainActivity.downloadAndInstallLambda189Lambda181Lambda177(activity,text,value)
}
