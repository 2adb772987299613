package com.selnedor.hub

/**
 * Reports the text with progress fixed at -1 rather than a real value.
 */
class MainActivityLambda53(private val activity: MainActivity, private val text: String) : Runnable {
    override fun run() = activity.onProgress(text,-1)
}
