/*
 * Handles the status broadcast from an install session, keyed by the package name carried in its
 * extras. On success it calls History.done, clears the package's notification, calls Notes.updated
 * when the screen is hidden and posts success. When the user must confirm, it opens the system
 * prompt if the screen is visible, or releases the waiter and shows a tap-to-finish notification.
 * Any other status posts a failure with the installer's message.
 */
package com.selnedor.hub

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

class InstallReceiver : BroadcastReceiver() {

    override fun onReceive(ctx: Context, intent: Intent) {
        // Only the status intent built in Installer.install carries the extras read below.
        if (intent.action != ACTION_STATUS) return

        val pkg = intent.getStringExtra(EXTRA_PKG).orEmpty()
        // The package name is shown when no name extra is present; a missing package extra leaves
        // pkg empty.
        val name = intent.getStringExtra(EXTRA_NAME) ?: pkg
        val version = intent.getStringExtra(EXTRA_VERSION).orEmpty()
        // -1 equals STATUS_PENDING_USER_ACTION, so a missing status takes that branch.
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -1)

        when (status) {
            PackageInstaller.STATUS_SUCCESS -> {
                History.done(ctx, pkg)
                // Uses the same id as askToFinish, so this removes an earlier tap-to-finish
                // notification for this package.
                NotificationManagerCompat.from(ctx).cancel(pkg.hashCode())
                // trim drops the trailing space when version is empty.
                if (!InstallEvents.screenVisible) Notes.updated(ctx, "$name $version".trim())
                InstallEvents.post(pkg, true, null)
            }

            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                // Without the system confirmation intent the receiver returns without releasing
                // the latch or posting a result.
                val confirm = @Suppress("DEPRECATION") intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
                    ?: return

                // Ghost Hub installed this app itself and Android still asks: remember it for this phone.
                if (isHubInstaller(ctx, pkg)) {
                    // apply writes in the background, and phoneAlwaysAsks reads this flag.
                    ctx.getSharedPreferences("hub", Context.MODE_PRIVATE).edit().putBoolean("alwaysAsks", true).apply()
                }

                // A receiver context has no task of its own, so the activity needs a new one.
                confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                if (InstallEvents.screenVisible) {
                    // A failed start is ignored here, and no result is posted on this path.
                    runCatching { ctx.startActivity(confirm) }
                } else {
                    // The waiter is freed now because completion depends on a later tap on the
                    // notification, and no result is posted.
                    InstallEvents.release(pkg)
                    askToFinish(ctx, pkg, name, version, confirm)
                }
            }

            else -> {
                // Releases the waiter and reports failure with the installer's message, which may
                // be null.
                InstallEvents.post(
                    pkg, false,
                    intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE),
                )
            }
        }
    }

    /**
     * Returns silently when notifications are disabled, and ignores a failed notify, so the
     * confirmation may never be shown.
     */
    private fun askToFinish(ctx: Context, pkg: String, name: String, version: String, confirm: Intent) {
        val nm = NotificationManagerCompat.from(ctx)
        if (!nm.areNotificationsEnabled()) return

        // The notification id and the request code are both pkg.hashCode(), so a second pending
        // update of the same package replaces the notification, and FLAG_UPDATE_CURRENT swaps in
        // the newer confirm intent.
        val notification = NotificationCompat.Builder(ctx, HubApp.CHANNEL)
            .setSmallIcon(R.drawable.ic_hub)
            .setContentTitle(GhostIcons.plain("Tap to finish updating $name"))
            .setContentText(GhostIcons.plain("Android asks once. After this, $name updates by itself."))
            .setStyle(NotificationCompat.BigTextStyle().bigText(
                GhostIcons.plain("$name $version is downloaded. Android asks once because Ghost Hub didn't install it the first time. After this, $name updates by itself.")
            ))
            .setAutoCancel(true)
            .setContentIntent(
                PendingIntent.getActivity(
                    ctx, pkg.hashCode(), confirm,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                )
            )
            .build()
        runCatching { nm.notify(pkg.hashCode(), notification) }
    }

    companion object {
        /**
         * Action of the status intent that Installer.install passes to the session commit, and the
         * three extras carry the display details back.
         */
        const val ACTION_STATUS = "com.selnedor.hub.INSTALL_STATUS"
        const val EXTRA_PKG = "pkg"
        const val EXTRA_NAME = "name"
        const val EXTRA_VERSION = "version"
    }
}
