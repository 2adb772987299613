/*
 * URL and progress are fixed at construction, so each progress value needs its own runnable.
 */
package com.selnedor.hub

internal class ProgressRunnable(val activity: MainActivity, val apkUrl: String, val progress: Int) : Runnable {
    override fun run() {
        activity.onProgress(apkUrl, progress)
    }
}
