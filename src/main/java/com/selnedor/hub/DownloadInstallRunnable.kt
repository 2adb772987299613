package com.selnedor.hub

/**
 * The URL and item are fixed at construction, so the later run uses those values.
 */
internal class DownloadInstallRunnable(val activity: MainActivity, val apkUrl: String, val item: Any?) : Runnable {
    override fun run() {
        MainActivity.finishDownloadAndInstall(activity, apkUrl, item)
    }
}
