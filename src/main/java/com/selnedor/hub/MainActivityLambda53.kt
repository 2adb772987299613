package com.selnedor.hub

/**
 * Reports the address with progress fixed at -1 rather than a real value.
 */
class MainActivityLambda53(private val activity: MainActivity, private val apkUrl: String) : Runnable {
    override fun run() = activity.onProgress(apkUrl,-1)
}
