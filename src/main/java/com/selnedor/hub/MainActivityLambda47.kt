package com.selnedor.hub

/**
 * Captures the text and progress so the update can be posted to run later.
 */
class MainActivityLambda47(private val activity: MainActivity, private val text: String, private val progress: Int) : Runnable {
    override fun run() = activity.onProgress(text,progress)
}
