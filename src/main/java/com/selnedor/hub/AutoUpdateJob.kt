package com.selnedor.hub

import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * The background check: loads the catalog, tells of brand-new apps, updates by itself the apps
 * the hub installed, and tells of the other updates. The three settings toggles govern it.
 */
class AutoUpdateJob : JobService() {

    override fun onStartJob(params: JobParameters?): Boolean {
        thread(name = "auto-update") {
            runCatching { check(applicationContext) }
            jobFinished(params, false)
        }
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean = true

    companion object {
        const val PERIODIC = 1
        const val SOON = 2
        const val AUTO_UPDATE = "autoUpdate"
        const val WIFI_ONLY = "wifiOnly"
        const val NEW_APP_NOTES = "newAppNotes"
        private const val NOTE_ID = 42

        fun setting(ctx: Context, key: String): Boolean =
            ctx.getSharedPreferences("hub", Context.MODE_PRIVATE).getBoolean(key, key != WIFI_ONLY)

        private fun job(ctx: Context, id: Int): JobInfo.Builder =
            JobInfo.Builder(id, ComponentName(ctx, AutoUpdateJob::class.java)).setRequiredNetworkType(
                if (setting(ctx, WIFI_ONLY)) JobInfo.NETWORK_TYPE_UNMETERED else JobInfo.NETWORK_TYPE_ANY)

        /** Arms the periodic check; scheduling again replaces it, so the settings take effect. */
        fun schedule(ctx: Context) {
            ctx.getSystemService(JobScheduler::class.java)?.schedule(
                job(ctx, PERIODIC).setPeriodic(TimeUnit.HOURS.toMillis(6)).setPersisted(true).build())
        }

        /** One check as soon as the network allows. */
        fun runSoon(ctx: Context) {
            ctx.getSystemService(JobScheduler::class.java)?.schedule(job(ctx, SOON).build())
        }

        @Throws(IOException::class)
        fun check(ctx: Context) {
            val repo = Repo.from(ctx)
            val apps = repo.load(ctx)
            if (setting(ctx, NEW_APP_NOTES)) WhatsNew.notifyNewApps(ctx, apps)
            val auto = setting(ctx, AUTO_UPDATE) && !phoneAlwaysAsks(ctx)
            val tell = ArrayList<AppStatus>()
            // The hub's own update ends this process, so it goes last.
            for (st in apps.filter { it.state == InstallState.UPDATE }.sortedBy { it.entry.pkg == ctx.packageName }) {
                if (!auto || !isHubInstaller(ctx, st.entry.pkg)) { tell.add(st); continue }
                val result = InstallEvents.expect(st.entry.pkg)
                try {
                    Installer.install(ctx, st.entry, Installer.download(ctx, repo, st.entry) {})
                    result.await(5, TimeUnit.MINUTES)
                } catch (e: IOException) {
                    InstallEvents.release(st.entry.pkg)
                    tell.add(st)
                }
            }
            if (tell.isNotEmpty()) tellUpdates(ctx, tell)
        }

        private fun tellUpdates(ctx: Context, updates: List<AppStatus>) {
            val nm = NotificationManagerCompat.from(ctx)
            if (!nm.areNotificationsEnabled()) return
            val open = PendingIntent.getActivity(ctx, 3, Intent(ctx, MainActivity::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val names = updates.joinToString(", ") { "${it.entry.name} ${it.entry.versionName}" }
            runCatching {
                nm.notify(NOTE_ID, NotificationCompat.Builder(ctx, HubApp.CHANNEL)
                    .setSmallIcon(R.drawable.ic_hub)
                    .setContentTitle(GhostIcons.plain(
                        if (updates.size == 1) "${updates[0].entry.name} has an update"
                        else "${updates.size} Ghost apps have updates"))
                    .setContentText(GhostIcons.plain(names))
                    .setAutoCancel(true).setContentIntent(open).build())
            }
        }
    }
}
