package com.selnedor.hub

/**
 * Same shape as DetailsStatusFunction but calls detailsAppInfo; keep the two apart.
 */
internal class DetailsStatusAltFunction(val activity: MainActivity, val status: AppStatus) : () -> Any? {
    override fun invoke(): Any? {
        return MainActivity.detailsAppInfo(activity, status)
    }
}
