/*
 * Passes each progress value with the captured activity and apkUrl to
 * downloadAndInstallLambda189Lambda181Lambda180.
 */
package com.selnedor.hub

class MainActivityLambda54(private val activity: MainActivity, private val apkUrl: String) : (Int)->Any? {
    override fun invoke(progress: Int): Any? = MainActivity.downloadAndInstallLambda189Lambda181Lambda180(activity,apkUrl,progress)
}
