/*
 * Exercises the settings sheet that opens from the Settings button. The tests cover toggles that
 * persist and reschedule the periodic job, and clearing downloaded files and history. They also
 * cover the server-address dialog with its validation and reset, and the source picker. toggle
 * reads a row's switch state from its content description, so it relies on the title and switch
 * sharing a row two parents above the title text.
 */
package com.selnedor.hub

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class SettingsTest : Stubbed() {
    private fun settings(a: MainActivity) = Host.tap(a.window.decorView) { it.contentDescription == "Settings" }

    private fun sheet(): View = Host.dialog()!!.window!!.decorView

    /**
     * Climbs from the title text to its row and takes the row's second child, whose description
     * reads on or off.
     */
    private fun toggle(title: String) = (Host.find(sheet()) { it is android.widget.TextView && it.text.toString() == title }!!
        .parent.parent as android.view.ViewGroup).getChildAt(1).contentDescription

    @Test
    fun togglesAreSavedShownAgainAndArmTheCheck() {
        var a = Host.launch().get()
        settings(a)
        assertEquals("off", toggle("📶 Only on Wi-Fi"))
        Host.tapText(sheet(), "📶 Only on Wi-Fi")
        Host.tapText(sheet(), "🔔 New app notes")
        // Turning Only on Wi-Fi on reschedules the periodic job so it needs an unmetered network.
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED,
            app.getSystemService(JobScheduler::class.java)!!.getPendingJob(AutoUpdateJob.PERIODIC)!!.networkType)
        Host.dialog()!!.dismiss()
        // Launching again shows that both values come back from storage rather than from the
        // previous screen.
        a = Host.launch().get()
        settings(a)
        assertEquals(listOf("on", "off"), listOf(toggle("📶 Only on Wi-Fi"), toggle("🔔 New app notes")))
        assertFalse(AutoUpdateJob.setting(app, AutoUpdateJob.NEW_APP_NOTES))
    }

    @Test
    fun theFilesRowDeletesTheDownloads() {
        // A 2500-byte file in the download folder is reported in the message as 3 KB.
        val apk = File(app.cacheDir, "apk/com.selnedor.dice.apk").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(2500)) }
        val a = Host.launch().get()
        settings(a)
        Host.tapText(sheet(), "🧹 Downloaded files")
        assertFalse(apk.exists())
        assertTrue(texts(a).contains("🧹 Cleared 3 KB of downloaded files."))
    }

    @Test
    fun historyListsTheUpdatesAndClears() {
        // pending followed by done records a finished update from 1.2 to 1.4, which the history
        // lists as just now.
        History.pending(app, "com.selnedor.weather", "Ghost Weather", "1.2", "1.4")
        History.done(app, "com.selnedor.weather")
        val a = Host.launch().get()
        settings(a)
        Host.tapText(sheet(), "🕘 History")
        assertTrue(dialogTexts().contains("1.2 → 1.4 · just now"))
        Host.tapText(sheet(), "🗑 Clear history")
        assertEquals(emptyList<Done>(), History.all(app))
    }

    @Test
    fun aNewServerAddressLoadsItsCatalogAndResetGoesBack() {
        val second = Host.serve(stubs)
        val a = Host.launch().get()
        settings(a)
        Host.tapText(sheet(), "🌐 Server")
        (Host.find(sheet()) { it is EditText } as EditText).setText("nonsense")
        Host.button(DialogInterface.BUTTON_POSITIVE)
        // A text that isn't an address shows an error dialog. Its positive button leads back to an
        // editable field.
        assertTrue(dialogTexts().contains("“nonsense” isn't a web address."))
        Host.button(DialogInterface.BUTTON_POSITIVE)
        (Host.find(sheet()) { it is EditText } as EditText).setText(Host.address(second) + "second")
        Host.button(DialogInterface.BUTTON_POSITIVE)
        Host.loaded(a)
        assertEquals(listOf("Ghost Counter"), a.apps.map { it.entry.name })
        // The server name under the title reads localhost, and the neutral button of its dialog
        // restores the default server.
        Host.tapText(a.window.decorView, "localhost")
        Host.button(DialogInterface.BUTTON_NEUTRAL)
        assertEquals(Repo.DEFAULT_SERVER, a.repo.server)
        second.stop(0)
    }

    @Test
    fun choosingASourceLoadsIt() {
        val a = Host.launch().get()
        settings(a)
        Host.tapText(sheet(), "📚 Source")
        val list = (Host.dialog() as AlertDialog).listView
        // Item 1 is the beta source, whose catalog offers two beta versions.
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1)
        Host.loaded(a)
        assertEquals(listOf("2.2-beta", "1.5-beta"), a.apps.map { it.entry.versionName })
        assertTrue(texts(a).contains("Beta ▾"))
    }
}
