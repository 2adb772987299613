package com.selnedor.hub

/**
 * Fixes the server so that only the item list is needed to call confirmDownloadInstallList.
 */
internal class InstallListFunction(val server: String, val activity: MainActivity) : (List<*>) -> Any? {
    override fun invoke(items: List<*>): Any? {
        return MainActivity.confirmDownloadInstallList(server, activity, items)
    }
}
