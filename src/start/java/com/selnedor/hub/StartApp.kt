/*
 * Reads the server address and a space-separated list of steps from system properties, launches
 * the activity, then maps each step's verb to taps, text entry, dialog buttons or lifecycle moves.
 * Taps search the open dialog's views when one is showing, and otherwise search the activity's.
 * After the home screen and after every step, a recording prints the dialog text, the screen text,
 * the pending jobs and the history, then writes a numbered screenshot.
 */
package com.selnedor.hub

import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.DialogInterface
import android.content.Intent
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
    /**
     * Read again on every use, so after a restart step replaces screen it refers to the new
     * activity.
     */
    private val a get() = screen.get()
    /**
     * Counts recordings in order. The two-digit prefix keeps screenshot files sorting in step
     * order.
     */
    private var shot = 0

    @Test
    fun start() {
        // Fails at once when hub.server isn't set, because the run needs the stub server's
        // address.
        Host.phone(app, System.getProperty("hub.server") ?: error("start it with ./start"))
        screen = Host.launch()
        screen("home")
        // Splitting on single spaces and dropping blanks makes extra spaces harmless, but it also
        // means an argument can never contain a space.
        for (step in System.getProperty("hub.steps").orEmpty().split(" ").filter { it.isNotBlank() }) {
            val verb = step.substringBefore(':')
            // For "install:com.selnedor.dice" the verb is "install" and the arg is
            // "com.selnedor.dice". A step with no colon gets an empty arg.
            val arg = step.substringAfter(':', "")
            // install, update and fail all press the same pill. Only fail passes false to
            // answerAll, so the same press ends in the failed outcome.
            when (verb) {
                "search" -> (Host.find(a.window.decorView) { it is EditText } as EditText).setText(arg)
                "filter" -> tap { it is TextView && it.text.startsWith(arg) }
                "whatsnew" -> tap { it is TextView && it.text.toString() == "See ›" }
                "details" -> tap { it is TextView && it.text.toString() == a.apps.first { s -> s.entry.pkg == arg }.entry.name }
                "install", "update", "fail" -> { Host.pill(a, arg).performClick(); Host.answerAll(a, verb != "fail") }
                "open" -> { Host.pill(a, arg).performClick(); Host.idle(); println("started: ${shadowOf(app).nextStartedActivity}") }
                "updateall" -> { tap { it is TextView && it.text.toString() == "Update all" }
                    // The confirmation dialog's positive button starts the run, and the commits
                    // are then answered with true, as for install.
                    Host.button(DialogInterface.BUTTON_POSITIVE); Host.answerAll(a, true) }
                "settings" -> settings()
                "toggle" -> { settings(); tap { it is TextView && it.text.contains(arg) }
                    // Prints the whole hub preference file so the toggle's saved value appears in
                    // the output.
                    println("saved: ${app.getSharedPreferences("hub", 0).all}") }
                "history", "files" -> { settings(); tap { it is TextView && it.text.contains(if (verb == "files") "Downloaded" else "History") } }
                "clearhistory" -> tap { it is TextView && it.text.contains("Clear history") }
                "server" -> { Host.tap(a.window.decorView, ::isServer)
                    (Host.find(root()) { it is EditText } as EditText).setText(arg)
                    // The address dialog opens from the server name under the title. The new text
                    // goes into its field before the positive button saves it.
                    Host.button(DialogInterface.BUTTON_POSITIVE); Host.loaded(a) }
                "reset" -> { Host.tap(a.window.decorView, ::isServer); Host.button(DialogInterface.BUTTON_NEUTRAL); Host.loaded(a) }
                "source" -> { tap { it is TextView && it.text.endsWith("▾") }
                    // The source picker is the open AlertDialog's list, and arg must equal a
                    // Repo.Source label exactly to select its row.
                    val list = (Host.dialog() as AlertDialog).listView
                    val i = Repo.Source.values().indexOfFirst { it.label == arg }
                    // A row view is built fresh from the adapter for the click, because
                    // performItemClick needs a view and the list hasn't been laid out.
                    list.performItemClick(list.adapter.getView(i, null, list), i, i.toLong()); Host.loaded(a) }
                "restart" -> { Host.dialog()?.dismiss(); screen = Host.launch() }
                "job" -> { screen.pause().stop(); runJob(); screen.restart().resume(); Host.loaded(a) }
                "tapnote" -> { screen.newIntent(shadowOf(notes().getNotification(44).contentIntent).savedIntent); Host.idle() }
                "boot" -> { app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName)); Host.idle() }
                else -> error("unknown step $step")
            }
            // Every step that doesn't fail ends with a recording named after the whole step text.
            screen(step)
        }
    }

    /**
     * Prefers the dialog's view tree, so taps reach dialog rows before the screen behind it.
     */
    private fun root(): View = Host.dialog()?.window?.decorView ?: a.window.decorView

    private fun tap(match: (View) -> Boolean) = Host.tap(root(), match)

    /**
     * Always searches the activity rather than a dialog, because the settings button belongs to
     * the main screen.
     */
    private fun settings() = Host.tap(a.window.decorView) { it.contentDescription == "Settings" }

    /** The server's name under the title. */
    private fun isServer(v: View) = v is TextView && v.hasOnClickListeners() && v.text.toString() == java.net.URL(a.repo.server).host

    private fun runJob() {
        // The service is built and started directly rather than scheduled through JobScheduler.
        val job = Robolectric.buildService(AutoUpdateJob::class.java).create().get()
        // Maps the catalog on screen by package, so each commit Host answers can be matched to the
        // entry offered for it.
        val offered = a.apps.associate { it.entry.pkg to it.entry }
        job.onStartJob(null)
        // Each idle pass answers any waiting commit with true. The loop ends once the service
        // reports the job finished.
        Host.idleUntil {
            Host.answer(app, true) { offered[it] }
            shadowOf(job).isJobFinished
        }
        // Title and text come from the standard notification extras keys.
        for (n in notes().allNotifications)
            println("notification [${n.channelId}]: ${n.extras.getCharSequence("android.title")} / ${n.extras.getCharSequence("android.text")}")
    }

    private fun notes() = shadowOf(app.getSystemService(NotificationManager::class.java))

    private fun screen(step: String) {
        println("== $step")
        // When a dialog is open, its text is printed first.
        Host.dialog()?.let { println("   (dialog) " + Host.texts(it.window!!.decorView).joinToString(" | ")) }
        println("   " + Host.texts(a.window.decorView).joinToString(" | "))
        val jobs = app.getSystemService(JobScheduler::class.java)!!.allPendingJobs
        println("   jobs: " + jobs.joinToString { "#${it.id} periodic=${it.isPeriodic} network=${it.networkType}" } +
            " · history: " + History.all(app).joinToString { "${it.name} ${it.from}→${it.to}" })
        // The step text becomes part of the file name, lowercased with each run of other
        // characters turned into one hyphen. The home recording is 00, so the second step
        // "install:com.selnedor.dice" is saved as 02-install-com-selnedor-dice.png.
        val file = File("target/start/%02d-%s.png".format(shot++, step.lowercase().replace(Regex("[^a-z0-9]+"), "-")))
        // Both window trees are passed, and the dialog's is added only when one is showing.
        Host.screenshot(listOfNotNull(a.window.decorView, Host.dialog()?.window?.decorView), file)
        println("   screenshot: $file")
    }
}
