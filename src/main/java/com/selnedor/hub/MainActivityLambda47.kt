package com.selnedor.hub

/**
 * Captures the address and progress so the update can be posted to run later.
 */
class MainActivityLambda47(private val activity: MainActivity, private val apkUrl: String, private val progress: Int) : Runnable {
    override fun run() = activity.onProgress(apkUrl,progress)
}
