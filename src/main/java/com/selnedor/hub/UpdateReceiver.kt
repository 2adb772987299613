package com.selnedor.hub

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Re-arms the background check and kicks off [AutoUpdateJob] soon, so the
 * button and the background timer share the one update engine.
 */
class UpdateReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        cancelOldAlarm(context)
        schedule(context)
        AutoUpdateJob.runSoon(context)
    }

    companion object {
        /** (Re)arm the background check. Safe to call repeatedly.
         *  Drops any leftover legacy alarm first, then hands scheduling to
         *  [AutoUpdateJob]. */
        fun schedule(ctx: Context) {
            cancelOldAlarm(ctx)
            AutoUpdateJob.schedule(ctx)
        }

        /** Strip any already-armed legacy alarm off upgraded installs.
         *  No-op when none exists. */
        fun cancelOldAlarm(context: Context) {
            // FLAG_NO_CREATE returns null instead of creating one when no matching PendingIntent
            // exists. Request code 1 and this explicit intent must match the legacy alarm exactly
            // for it to be found.
            val pi = PendingIntent.getBroadcast(
                context, 1, Intent(context, UpdateReceiver::class.java),
                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE) ?: return
            context.getSystemService(AlarmManager::class.java)?.cancel(pi)
            // Cancelling the PendingIntent itself makes later FLAG_NO_CREATE lookups return null,
            // so repeat calls stop early.
            pi.cancel()
        }
    }
}
