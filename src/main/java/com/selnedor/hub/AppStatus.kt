package com.selnedor.hub

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

/** A catalog entry with what this phone has of it. */
class AppStatus(val entry: HubEntry, installedVersion: Long?) {
    val state: InstallState = when {
        installedVersion == null -> InstallState.NOT_INSTALLED
        installedVersion < entry.versionCode -> InstallState.UPDATE
        installedVersion > entry.versionCode -> InstallState.INSTALLED_NEWER
        else -> InstallState.UP_TO_DATE
    }

    companion object {
        /** Reads the installed version of the entry's package now. */
        fun of(ctx: Context, entry: HubEntry): AppStatus = AppStatus(entry, runCatching {
            PackageInfoCompat.getLongVersionCode(ctx.packageManager.getPackageInfo(entry.pkg, 0))
        }.getOrNull())
    }
}
