/*
 * Keeps a rolling list of auto-updated app names under the "autoDone" preference and shows it as
 * one notification that opens MainActivity. updated() appends a name and reposts under a fixed ID,
 * so the new notification replaces the old one; seen() clears the list and cancels it.
 */
package com.selnedor.hub

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

object Notes {
    private const val ID = 43
    fun updated(ctx: Context, what: String) {
        val p = ctx.getSharedPreferences("hub", Context.MODE_PRIVATE)
        val done = (p.getString("autoDone", "") ?: "")
            .split("\n").filter { it.isNotBlank() } + what
        // Only the newest 12 survive: with 12 stored, adding a 13th drops the oldest.
        val kept = done.takeLast(12)
        p.edit().putString("autoDone", kept.joinToString("\n")).apply()
        // The history is saved even when notifications are off, so it keeps growing until seen().
        if (!NotificationManagerCompat.from(ctx).areNotificationsEnabled()) return
        val open = PendingIntent.getActivity(ctx, 2, Intent(ctx, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        // One notification lists the whole history instead of one per app.
        val note = NotificationCompat.Builder(ctx, HubApp.CHANNEL_AUTO)
            .setSmallIcon(R.drawable.ic_hub)
            .setContentTitle(GhostIcons.plain(
                if (kept.size == 1) "${kept[0]} updated by itself"
                else "${kept.size} Ghost apps updated by themselves"))
            .setContentText(GhostIcons.plain(kept.joinToString(", ")))
            .setStyle(NotificationCompat.BigTextStyle()
                .bigText(GhostIcons.plain(kept.joinToString("\n") { "✓ $it" })))
            .setAutoCancel(true).setContentIntent(open).build()
        // A failure while posting is swallowed; the saved history stays.
        runCatching { NotificationManagerCompat.from(ctx).notify(ID, note) }
    }
    fun seen(ctx: Context) {
        ctx.getSharedPreferences("hub", Context.MODE_PRIVATE).edit().remove("autoDone").apply()
        NotificationManagerCompat.from(ctx).cancel(ID)
    }
}
