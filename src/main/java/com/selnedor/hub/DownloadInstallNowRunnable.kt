/*
 * Running it calls MainActivity.downloadAndInstallNow with the activity, URL and status fixed at
 * construction.
 */
package com.selnedor.hub

internal class DownloadInstallNowRunnable(val activity: MainActivity, val apkUrl: String, val status: AppStatus) : Runnable {
    override fun run() {
        MainActivity.downloadAndInstallNow(activity, apkUrl, status)
    }
}
