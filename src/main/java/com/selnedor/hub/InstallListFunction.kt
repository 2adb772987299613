package com.selnedor.hub

/**
 * Fixes the URL so that only the item list is needed to call confirmDownloadInstallList.
 */
internal class InstallListFunction(val apkUrl: String, val activity: MainActivity) : (List<*>) -> Any? {
    override fun invoke(items: List<*>): Any? {
        return MainActivity.confirmDownloadInstallList(apkUrl, activity, items)
    }
}
