package com.selnedor.hub

import android.app.Dialog
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start command's driver, not a test: ./start serves stubs/ and runs it. It launches
 * MainActivity under Robolectric (the app's host here) with the server setting pointed at the stub,
 * lets the catalog load, prints what the screen shows and saves screenshots under target/start/.
 * Steps given to ./start then use the app as a person would, with Host as the phone's installer.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var screen: ActivityController<MainActivity>
    private val a get() = screen.get()
    private var shot = 0

    @Test
    fun start() {
        Host.point(app, System.getProperty("hub.server") ?: error("start it with ./start"))
        // The phone: three Ghost apps installed, Ghost Weather by the hub; installing apps is allowed.
        Host.install(app, "com.selnedor.music", 12, "2.1")
        Host.install(app, "com.selnedor.weather", 5, "1.2", byHub = true)
        Host.install(app, "com.selnedor.terminal", 11, "2.0")
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // Looked at What's New last on 2026-12-05, and its background note too.
        app.getSharedPreferences("whats_new", 0).edit().putLong("seen", 1796428800).putLong("notified", 1796428800).commit()
        launch()
        screen("home")
        for (step in System.getProperty("hub.steps").orEmpty().split(" ").filter { it.isNotBlank() }) {
            val verb = step.substringBefore(':')
            val arg = step.substringAfter(':', "")
            when (verb) {
                "search" -> (find { it is EditText } as EditText).setText(arg)
                "filter" -> click { it is TextView && it.text.startsWith(arg) }
                "whatsnew" -> click { it is TextView && it.text.toString() == "See ›" }
                "details" -> click { it is TextView && it.text.toString() == entry(arg).name }
                "install", "update", "fail" -> { pill(arg).performClick(); answerAll(verb != "fail") }
                "open" -> { pill(arg).performClick(); idle(); println("started: ${shadowOf(app).nextStartedActivity}") }
                "updateall" -> { click { it is TextView && it.text.toString() == "Update all" }; button(DialogInterface.BUTTON_POSITIVE); answerAll(true) }
                "settings" -> icon("Settings")
                "toggle" -> { icon("Settings"); click { it is TextView && it.text.contains(arg) }
                    println("saved: ${app.getSharedPreferences("hub", 0).all}") }
                "history", "files" -> { icon("Settings"); click { it is TextView && it.text.contains(if (verb == "files") "Downloaded" else "History") } }
                "clearhistory" -> click { it is TextView && it.text.contains("Clear history") }
                "server" -> { click { it is TextView && it.text.toString() == serverText() }
                    (find(root()) { it is EditText } as EditText).setText(arg); button(DialogInterface.BUTTON_POSITIVE); loaded() }
                "reset" -> { click { it is TextView && it.text.toString() == serverText() }; button(DialogInterface.BUTTON_NEUTRAL); loaded() }
                "source" -> { click { it is TextView && it.text.endsWith("▾") }
                    val list = (dialog() as AlertDialog).listView
                    val i = Repo.Source.values().indexOfFirst { it.label == arg }
                    list.performItemClick(list.adapter.getView(i, null, list), i, i.toLong()); loaded() }
                "restart" -> launch()
                "job" -> { screen.pause().stop(); runJob(); screen.restart().resume(); loaded() }
                "tapnote" -> { screen.newIntent(shadowOf(notes().getNotification(44).contentIntent).savedIntent); idle() }
                "boot" -> { app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName)); idle() }
                else -> error("unknown step $step")
            }
            screen(step)
        }
    }

    private fun launch() {
        dialog()?.dismiss()
        screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        loaded()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun loaded() {
        Host.idleUntil { a.apps.isNotEmpty() || a.window.decorView.let { Host.texts(it).contains("↩ Try again") } }
    }

    private fun serverText() = a.repo.server.substringAfter("//").substringBefore(':').substringBefore('/')

    private fun entry(pkg: String) = a.apps.first { it.entry.pkg == pkg }.entry

    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun root(): View = dialog()?.window?.decorView ?: a.window.decorView

    private fun find(from: View = a.window.decorView, match: (View) -> Boolean): View? = Host.find(from, match)

    private fun click(from: View = root(), match: (View) -> Boolean) {
        var v: View? = find(from, match) ?: error("nothing to tap")
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        idle()
    }

    private fun icon(name: String) = click(a.window.decorView) { it.contentDescription == name }

    private fun button(which: Int) {
        (dialog() as AlertDialog).getButton(which).performClick()
        idle()
    }

    /** The Install / Update / Open button in the app's row of the list. */
    private fun pill(pkg: String): View {
        val row = find { it is TextView && it.text.toString() == entry(pkg).name }!!.parent.parent as android.view.ViewGroup
        return row.getChildAt(row.childCount - 1)
    }

    /** Plays the package installer: answers each committed session until no download is left. */
    private fun answerAll(ok: Boolean) {
        Host.idleUntil {
            Host.answer(app, ok) { p -> a.apps.firstOrNull { it.entry.pkg == p }?.entry }
            a.busy.isEmpty()
        }
        idle()
    }

    private fun runJob() {
        val job = Robolectric.buildService(AutoUpdateJob::class.java).create().get()
        val offered = a.apps.associate { it.entry.pkg to it.entry }
        job.onStartJob(null)
        Host.idleUntil {
            Host.answer(app, true) { offered[it] }
            shadowOf(job).isJobFinished
        }
        for (n in notes().allNotifications)
            println("notification [${n.channelId}]: ${n.extras.getCharSequence("android.title")} / ${n.extras.getCharSequence("android.text")}")
    }

    private fun notes() = shadowOf(app.getSystemService(NotificationManager::class.java))

    private fun screen(step: String) {
        println("== $step")
        dialog()?.let { println("   (dialog) " + Host.texts(it.window!!.decorView).joinToString(" | ")) }
        println("   " + Host.texts(a.window.decorView).joinToString(" | "))
        val jobs = app.getSystemService(JobScheduler::class.java)!!.allPendingJobs
        println("   jobs: " + jobs.joinToString { "#${it.id} periodic=${it.isPeriodic} network=${it.networkType}" } +
            " · history: " + History.all(app).joinToString { "${it.name} ${it.from}→${it.to}" })
        val file = File("target/start/%02d-%s.png".format(shot++, step.lowercase().replace(Regex("[^a-z0-9]+"), "-")))
        Host.screenshot(listOfNotNull(a.window.decorView, dialog()?.window?.decorView), file)
        println("   screenshot: $file")
    }
}
