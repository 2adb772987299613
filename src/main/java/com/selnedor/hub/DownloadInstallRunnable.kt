package com.selnedor.hub

import java.io.File

/**
 * The URL and download are fixed at construction, so the later run uses those values.
 */
internal class DownloadInstallRunnable(val activity: MainActivity, val apkUrl: String, val download: Result<File>) : Runnable {
    override fun run() {
        MainActivity.finishDownloadAndInstall(activity, apkUrl, download)
    }
}
