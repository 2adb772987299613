@file:JvmName("InstallerKt")

package com.selnedor.hub

import android.content.Context
import android.os.Build

fun isHubInstaller(ctx: Context, pkg: String): Boolean = runCatching {
    (if (Build.VERSION.SDK_INT >= 30)
        ctx.packageManager.getInstallSourceInfo(pkg).installingPackageName
    else
        @Suppress("DEPRECATION") ctx.packageManager.getInstallerPackageName(pkg)) == ctx.packageName
}.getOrDefault(false)

/** Per device, not per app: set once this phone asked to confirm an update of an app Ghost Hub installed itself. */
fun phoneAlwaysAsks(ctx: Context): Boolean =
    ctx.getSharedPreferences("hub", Context.MODE_PRIVATE).getBoolean("alwaysAsks", false)
