package com.selnedor.hub

/**
 * Keeps the address fixed for each progress value this callback later receives.
 */
class MainActivityLambda52(private val activity: MainActivity, private val apkUrl: String) : (Int)->Any? {
    override fun invoke(progress: Int): Any? = MainActivity.downloadAndInstallLambda189Lambda181Lambda177(activity,apkUrl,progress)
}
