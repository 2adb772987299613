/*
 * Drives installs through the activity against the stub server. The cases are the details dialog
 * and its actions, a download that is committed and then answered, and the Wi-Fi-only prompt.
 * Others are a download whose check fails, a copy that fails, the install-permission request and
 * opening an installed app. Commits wait in HostSession until Host answers them, so a test can
 * look at the in-between state before answerAll completes it.
 */
package com.selnedor.hub

import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.widget.TextView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class InstallTest : Stubbed() {
    @Test
    fun detailsShowTheAppsDataAndActOnIt() {
        val a = Host.launch().get()
        Host.tapText(a.window.decorView, "Ghost Music")
        // The published line is built with the activity's own ago formatter, so the expected text
        // doesn't depend on the current time.
        assertTrue(dialogTexts().containsAll(listOf("Offered 2.1 · Installed 2.1\n1 KB · published ${a.ago(1795176000)}",
            "More", "ℹ App info")))
        Host.tapText(Host.dialog()!!.window!!.decorView, "More")
        assertEquals(Int.MAX_VALUE, (Host.find(Host.dialog()!!.window!!.decorView) { it is TextView && it.text.startsWith("A quiet") } as TextView).maxLines)
        Host.tapText(Host.dialog()!!.window!!.decorView, "All 4 changes")
        assertTrue(dialogTexts().any { it.endsWith("•  Fixed a crash on shuffle") })
        Host.tapText(Host.dialog()!!.window!!.decorView, "📋 Copy link")
        // The copied link is the file's path under the stub server's address.
        assertEquals(Host.address(server) + "apk/music-2.1.apk",
            app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        Host.tapText(Host.dialog()!!.window!!.decorView, "ℹ App info")
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun installDownloadsCommitsAndShowsTheNewState() {
        val a = Host.launch().get()
        Host.pill(a, "com.selnedor.dice").performClick()
        // Waits until the commit is recorded. The session then stays pending, because HostSession
        // doesn't answer it by itself.
        assertTrue(Host.idleUntil { Host.committed(app) == listOf("com.selnedor.dice") })
        // While the commit waits, the pill shows only its progress text.
        assertEquals(listOf("   …"), Host.texts(Host.pill(a, "com.selnedor.dice")))
        // The cached download is named by package and must match the stub file byte for byte.
        assertArrayEquals(File(stubs, "apk/dice-1.0.apk").readBytes(), File(app.cacheDir, "apk/com.selnedor.dice.apk").readBytes())
        Host.answerAll(a, true)
        assertTrue(texts(a).any { it.startsWith("Up to date · 1.0") })
        // History records the install with the version it reached.
        assertEquals(listOf("Ghost Dice" to "1.0"), History.all(app).map { it.name to it.to })
    }

    @Test
    fun onlyOnWiFiAsksBeforeDownloadingOverMobileData() {
        // commit() writes synchronously, so the setting is already stored when the activity reads
        // it.
        app.getSharedPreferences("hub", 0).edit().putBoolean(AutoUpdateJob.WIFI_ONLY, true).commit()
        val a = Host.launch().get()
        Host.pill(a, "com.selnedor.dice").performClick()
        assertTrue(dialogTexts().contains("Download Ghost Dice (1 KB) over mobile data?"))
        Host.button(DialogInterface.BUTTON_POSITIVE)
        assertTrue(Host.idleUntil { Host.committed(app) == listOf("com.selnedor.dice") })
    }

    @Test
    fun aCorruptDownloadIsRefusedAndInstallsNothing() {
        val a = Host.launch().get()
        Host.pill(a, "com.selnedor.vpn").performClick()
        // The busy set emptying means the attempt for the vpn app has ended.
        assertTrue(Host.idleUntil { a.busy.isEmpty() })
        assertTrue(texts(a).contains("Ghost VPN wasn't installed. The download didn't match. Please try again."))
        assertEquals(emptyList<String>(), Host.committed(app))
    }

    @Test
    fun aCopyThatFailsLeavesNoSessionBehind() {
        // An entry with only package and name is enough to reach the copy step.
        val entry = HubEntry.from(org.json.JSONObject("{\"package\":\"com.selnedor.dice\",\"name\":\"Ghost Dice\"}"))
        // The apk doesn't exist, so the copy throws IOException, and afterwards no session may
        // remain.
        assertThrows(java.io.IOException::class.java) { Installer.install(app, entry, File(app.cacheDir, "apk/gone.apk")) }
        assertEquals(emptyList<Any>(), app.packageManager.packageInstaller.allSessions)
    }

    @Test
    fun theHubFirstAsksToBeAllowedToInstall() {
        // With installs not allowed, pressing the pill asks first. Accepting opens the system
        // setting and leaves nothing busy.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        val a = Host.launch().get()
        Host.pill(a, "com.selnedor.dice").performClick()
        assertTrue(dialogTexts().contains("Allow Ghost Hub to install apps"))
        Host.button(DialogInterface.BUTTON_POSITIVE)
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app).nextStartedActivity.action)
        assertTrue(a.busy.isEmpty())
    }

    @Test
    fun openStartsTheInstalledApp() {
        val a = Host.launch().get()
        // Ghost Music is installed at the offered 2.1, so its pill starts the app instead of
        // installing it.
        Host.pill(a, "com.selnedor.music").performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_MAIN to "com.selnedor.music", started.action to started.`package`)
    }
}
