/*
 * Checks the home screen against the stub catalog. The tests cover the state line for each app,
 * the update and what's-new banners, the notification channels and the periodic job set up at
 * launch, and retrying after a failed load. They also cover search and filter chips, and how the
 * what's-new filter clears its banner. Each test launches a fresh activity on the phone prepared
 * by Stubbed and reads the screen as a flat list of texts.
 */
package com.selnedor.hub

import android.app.NotificationManager
import android.app.job.JobScheduler
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class HomeTest : Stubbed() {
    @Test
    fun homeShowsTheCatalogWithEachAppsState() {
        val a = Host.launch().get()
        val t = texts(a)
        for (line in listOf("Not installed · 1.0 · ", "Up to date · 2.1 · ", "Update available · 1.4 · ", "Newer installed · 1.9 · "))
            assertTrue(line, t.any { it.startsWith(line) })
        assertTrue(t.containsAll(listOf("⬆ 2 updates are ready", "3 new things in Ghost Hub", "⬇ Update all · 2")))
        val nm = app.getSystemService(NotificationManager::class.java)!!
        assertNotNull(nm.getNotificationChannel("updates"))
        assertNotNull(nm.getNotificationChannel("auto"))
        assertTrue(app.getSystemService(JobScheduler::class.java)!!.getPendingJob(AutoUpdateJob.PERIODIC)!!.isPeriodic)
    }

    @Test
    fun aStoppedServerShowsAMessageWhoseButtonRetries() {
        // Port 1 on localhost refuses the connection, so the first load fails and the error
        // message with its retry button is shown.
        Host.point(app, "http://localhost:1/")
        val a = Host.launch().get()
        assertTrue(texts(a).any { it.startsWith("Couldn't load the catalog from localhost.") })
        Host.point(app, Host.address(server))
        Host.tapText(a.window.decorView, "↩ Try again")
        Host.loaded(a)
        // The retry uses the address set just before, so the full six-entry stub catalog loads.
        assertEquals(6, a.apps.size)
        assertFalse(texts(a).contains("↩ Try again"))
    }

    @Test
    fun searchAndChipsFilterTheList() {
        val a = Host.launch().get()
        (Host.find(a.window.decorView) { it is EditText } as EditText).setText(" dice ")
        assertTrue(texts(a).contains("Ghost Dice"))
        assertFalse(texts(a).contains("Ghost Music"))
        (Host.find(a.window.decorView) { it is EditText } as EditText).setText("")
        Host.tapText(a.window.decorView, "Updates 2")
        // Only rows after the "What's New 3" chip are kept, so chip labels and banners above it
        // aren't counted.
        val rows = texts(a).let { it.drop(it.indexOf("What's New 3")) }
        assertFalse(rows.contains("Ghost Music"))
        // Requires both names to be present, since indexOf returns -1 when one is missing, with
        // Ghost Hub above Ghost Weather.
        assertTrue("newest first", rows.indexOf("Ghost Hub") in 0 until rows.indexOf("Ghost Weather"))
        Host.tapText(a.window.decorView, "Installed 4")
        assertFalse(texts(a).contains("Ghost Dice"))
    }

    @Test
    fun whatsNewMarksTheNewAppsUntilLookedAt() {
        val a = Host.launch().get()
        Host.tapText(a.window.decorView, "See ›")
        assertEquals(MainActivity.Filter.WHATS_NEW, a.filter)
        assertEquals(3, texts(a).count { it == "NEW" })
        Host.tapText(a.window.decorView, "All")
        assertFalse(texts(a).any { it.contains("new things") })
    }
}
