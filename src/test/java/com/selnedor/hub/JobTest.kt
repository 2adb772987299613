/*
 * Runs AutoUpdateJob as a service against the stub catalog. The tests check what it installs,
 * which notifications it posts under ids 42, 43 and 44, and that boot schedules its jobs. runJob
 * adds every non-null result of Host.answer to answered, so a test can compare what the job chose
 * to update. Before a run, settings are written to the hub preference file to switch updating by
 * itself and new-app notes on or off.
 */
package com.selnedor.hub

import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.nio.file.Files

class JobTest : Stubbed() {
    /**
     * Filled across every runJob call in one test, in the order the answers were given.
     */
    private val answered = ArrayList<String>()

    /** Runs the job service as the system would, the host answering each install. */
    private fun runJob() {
        // The catalog is loaded directly from the repo so that each answer can map a committed
        // package back to its entry.
        val offered = Repo.from(app).load(app).associate { it.entry.pkg to it.entry }
        val job = Robolectric.buildService(AutoUpdateJob::class.java).create().get()
        job.onStartJob(null)
        assertTrue(Host.idleUntil {
            Host.answer(app, true) { offered[it] }?.let { answered.add(it) }
            shadowOf(job).isJobFinished
        })
    }

    /**
     * Returns null when no notification with that id is posted, and title passes that null on.
     */
    private fun note(id: Int) = shadowOf(app.getSystemService(NotificationManager::class.java)!!).getNotification(id)

    private fun title(id: Int) = note(id)?.extras?.getCharSequence("android.title")?.toString()

    @Test
    fun theJobUpdatesTheAppsTheHubInstalledAndTellsOfTheOthers() {
        runJob()
        // Only weather is updated by itself. The hub's own update is reported in note 42 instead.
        assertEquals(listOf("com.selnedor.weather"), answered)
        assertEquals("1.4", app.packageManager.getPackageInfo("com.selnedor.weather", 0).versionName)
        assertEquals("Ghost Weather 1.4 updated by itself", title(43))
        assertEquals("Ghost Hub has an update", title(42))
        Host.launch()
        // Opening the activity removes note 43.
        assertNull("seen when the hub is opened", title(43))
    }

    @Test
    fun withUpdatingByItselfOffItOnlyTells() {
        app.getSharedPreferences("hub", 0).edit().putBoolean(AutoUpdateJob.AUTO_UPDATE, false).commit()
        runJob()
        assertEquals(emptyList<String>(), answered)
        assertEquals("2 Ghost apps have updates", title(42))
        assertNull(title(43))
    }

    @Test
    fun aBrandNewAppIsToldAfterTheFirstRunAndItsNoteOpensWhatsNew() {
        // With the whats_new marker removed, the first run still posts no note 44 for apps already
        // in the catalog.
        app.getSharedPreferences("whats_new", 0).edit().remove("notified").commit()
        runJob()
        assertNull(title(44))
        val dir = Files.createTempDirectory("catalog").toFile()
        dir.resolve("index.json").writeText("""{"apps": [{"package": "com.selnedor.alarm", "name": "Ghost Alarm",
            "versionCode": 1, "versionName": "1.0", "published": ${System.currentTimeMillis() / 1000 + 60}}]}""")
        val fresh = Host.serve(dir)
        Host.point(app, Host.address(fresh))
        app.getSharedPreferences("hub", 0).edit().putBoolean(AutoUpdateJob.NEW_APP_NOTES, false).commit()
        // With new-app notes off, the new app gets no note. Turning them on lets the next run post
        // it.
        runJob()
        assertNull(title(44))
        app.getSharedPreferences("hub", 0).edit().putBoolean(AutoUpdateJob.NEW_APP_NOTES, true).commit()
        runJob()
        assertEquals("New in Ghost Hub: Ghost Alarm", title(44))
        // The note's intent must select WHATS_NEW both when it starts the activity and when it is
        // delivered to an activity already running.
        val open = shadowOf(note(44)!!.contentIntent).savedIntent
        assertEquals(MainActivity.Filter.WHATS_NEW, Robolectric.buildActivity(MainActivity::class.java, open).setup().get().filter)
        val running = Robolectric.buildActivity(MainActivity::class.java).setup()
        running.newIntent(open)
        assertEquals(MainActivity.Filter.WHATS_NEW, running.get().filter)
        // This extra server is stopped here, because Stubbed stops only its own.
        fresh.stop(0)
    }

    @Test
    fun bootArmsTheCheckAgainAndRunsItSoon() {
        // Boot must leave both the periodic job and the SOON job pending.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        Host.idle()
        assertEquals(setOf(AutoUpdateJob.PERIODIC, AutoUpdateJob.SOON),
            app.getSystemService(JobScheduler::class.java)!!.allPendingJobs.map { it.id }.toSet())
    }
}
