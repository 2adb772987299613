/*
 * Drives the hub inside Robolectric: serve starts a loopback HTTP server over a folder, phone
 * fills preferences and fake installed packages, launch starts MainActivity, and tap, button, pill
 * and texts operate and read the view tree. Installing is simulated by reading the shadow package
 * installer's sessions through reflection and sending each session's status intent the way the
 * system installer does. The finished set is shared between sessions and answer so that each
 * session is answered once; phone clears it, so phone belongs at the start of each run. All
 * waiting runs the main looper, either once through idle or repeatedly through idleUntil.
 */
package com.selnedor.hub

import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.sun.net.httpserver.HttpServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * Ghost Hub's host under Robolectric, for the start command and the tests: it serves a stub
 * catalog folder over HTTP on this machine, plays the phone's package manager and installer
 * (installed apps, committed sessions and their results), and reads the screen back.
 */
object Host {
    /**
     * Ids of sessions already answered. The shadow installer keeps committed sessions in its map,
     * so without this set the same session would be answered again.
     */
    private val finished = HashSet<Int>()

    /** Serves [dir] on a free port of this machine; the address is "http://localhost:<port>/". */
    fun serve(dir: File): HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        // The request path is taken as a path under dir, so "/beta/index.json" reads
        // dir/beta/index.json; a folder or missing file gets a 404.
        createContext("/") { ex ->
            val file = File(dir, ex.requestURI.path.removePrefix("/"))
            val body = if (file.isFile) file.readBytes() else null
            // A length of -1 tells HttpServer that no body follows; 0 would mean a chunked body.
            ex.sendResponseHeaders(if (body != null) 200 else 404, body?.size?.toLong() ?: -1)
            body?.let { ex.responseBody.write(it) }
            ex.close()
        }
        // Bound to port 0, so the system picks a free port; address() reads it back.
        start()
    }

    fun address(server: HttpServer) = "http://localhost:${server.address.port}/"

    /** Points the hub's server setting at [url]. */
    fun point(ctx: Context, url: String) =
        ctx.getSharedPreferences("hub", Context.MODE_PRIVATE).edit().putString("server", url).commit()

    /** Runs the main looper until [done] or 15 s. */
    fun idleUntil(done: () -> Boolean): Boolean {
        // Returns false on timeout instead of throwing, so callers decide whether a timeout fails.
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            // The pause gives background threads, such as the catalog download, time to post their
            // results to the looper.
            Thread.sleep(20)
        }
        return false
    }

    /** An app on the phone at [code] / [name], with a launcher screen; [byHub] when the hub installed it. */
    fun install(ctx: Context, pkg: String, code: Long, name: String, byHub: Boolean = false) {
        val pm = shadowOf(ctx.packageManager)
        // An installed package (the hub itself among them) keeps its screens; only its version changes.
        val installed = pm.getInternalMutablePackageInfo(pkg)
        if (installed != null) {
            installed.versionName = name; installed.longVersionCode = code
        } else {
            pm.installPackage(PackageInfo().apply {
                packageName = pkg; versionName = name; longVersionCode = code
                applicationInfo = ApplicationInfo().apply { packageName = pkg }
            })
            // A "<pkg>.Main" activity with a MAIN/LAUNCHER filter lets a launch intent for the
            // package resolve.
            val main = ComponentName(pkg, "$pkg.Main")
            pm.addActivityIfNotPresent(main)
            pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        // Both the installing and the initiating package are set to the hub itself.
        if (byHub) pm.setInstallSourceInfo(pkg, ctx.packageName, ctx.packageName)
    }

    /** Packages of the sessions committed and not yet answered, oldest first. */
    fun committed(ctx: Context): List<String> = sessions(ctx).map { it.third }

    /**
     * Each triple holds a session id, its status receiver and its package, sorted by ascending id.
     * Sessions with no status receiver (not yet committed) are dropped.
     */
    private fun sessions(ctx: Context): List<Triple<Int, IntentSender, String>> {
        val installer = ctx.packageManager.packageInstaller
        // Reads the private "sessions" and "statusReceiver" fields of Robolectric's shadows, since
        // no public call exposes them.
        val all: Map<Int, PackageInstaller.Session> = ReflectionHelpers.getField(shadowOf(installer), "sessions")
        return all.keys.sorted().filter { it !in finished }.mapNotNull { id ->
            val receiver = ReflectionHelpers.getField<IntentSender?>(Shadow.extract(all[id]), "statusReceiver")
            receiver?.let { Triple(id, it, installer.getSessionInfo(id)!!.appPackageName!!) }
        }
    }

    /**
     * Answers the oldest committed session as the package installer does, with its status
     * broadcast: on success the package is first installed at the version [offered] gives.
     * Returns its package, or null when no session waits.
     */
    fun answer(ctx: Context, ok: Boolean, offered: (String) -> HubEntry?): String? {
        val (id, receiver, pkg) = sessions(ctx).firstOrNull() ?: return null
        // Marked before the broadcast, so calls to sessions() while the receiver runs on the
        // looper skip this session.
        finished.add(id)
        val e = offered(pkg)
        // Installed before the broadcast, so the hub's receiver already sees the new version when
        // it reads the package. On failure nothing is installed, and a conflict status with a
        // signature message is sent instead.
        if (ok && e != null) install(ctx, pkg, e.versionCode, e.versionName, byHub = true)
        receiver.sendIntent(ctx, 0, Intent().putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, pkg).apply {
            if (ok) putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
            else putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_CONFLICT)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "INSTALL_FAILED_UPDATE_INCOMPATIBLE: signatures do not match")
        }, null, null)
        // Runs the hub's receiver now, so its effects are visible when answer returns.
        shadowOf(Looper.getMainLooper()).idle()
        return pkg
    }

    /**
     * The phone of the start command and the tests: the server setting pointed at [url], three
     * Ghost apps installed (Ghost Weather by the hub), installing allowed, and What's New and its
     * background note last looked at on 2026-12-05.
     */
    fun phone(ctx: Context, url: String) {
        finished.clear()
        // The bare property read creates the installer here, once, before the app's threads start.
        ctx.packageManager.packageInstaller   // made here, once: the app's threads would race to make it
        point(ctx, url)
        install(ctx, "com.selnedor.music", 12, "2.1")
        install(ctx, "com.selnedor.weather", 5, "1.2", byHub = true)
        install(ctx, "com.selnedor.terminal", 11, "2.0")
        shadowOf(ctx.packageManager).setCanRequestPackageInstalls(true)
        // The same fixed value under both keys keeps the What's New state identical on every run.
        ctx.getSharedPreferences("whats_new", 0).edit().putLong("seen", 1796428800).putLong("notified", 1796428800).commit()
    }

    /**
     * setup() takes the activity through create, start and resume; loaded then waits for the
     * catalog or the failure message.
     */
    fun launch(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { loaded(it.get()) }

    /** Waits until the catalog is shown, or the message that it failed. */
    fun loaded(a: MainActivity) = idleUntil { a.apps.isNotEmpty() || texts(a.window.decorView).contains("↩ Try again") }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** Taps the first view under [from] that [match] accepts, or the nearest parent that takes taps. */
    fun tap(from: View, match: (View) -> Boolean) {
        var v = find(from, match) ?: error("nothing to tap")
        // Climbs from the match to the first ancestor with a click listener, so tapping a row's
        // text taps the row. Reaching the root without one throws on the cast.
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
        idle()
    }

    fun tapText(from: View, text: String) = tap(from) { it is TextView && it.text.toString() == text }

    /** Presses a button of the dialog on top. */
    fun button(which: Int) {
        (dialog() as AlertDialog).getButton(which).performClick()
        idle()
    }

    /** The Install / Update / Open button in the app's row of the list. */
    fun pill(a: MainActivity, pkg: String): View {
        // Throws when the package is not in the loaded catalog.
        val name = a.apps.first { it.entry.pkg == pkg }.entry.name
        // Depends on the row layout: the row is the name label's grandparent, and the button is
        // its last child.
        val row = find(a.window.decorView) { it is TextView && it.text.toString() == name }!!.parent.parent as ViewGroup
        return row.getChildAt(row.childCount - 1)
    }

    /** Plays the package installer: answers each committed session until no download is left. */
    fun answerAll(a: MainActivity, ok: Boolean) {
        // Each round answers at most one session, then checks whether any download is still busy.
        // The wait gives up after 15 s.
        idleUntil {
            answer(a, ok) { p -> a.apps.firstOrNull { it.entry.pkg == p }?.entry }
            a.busy.isEmpty()
        }
    }

    /** Every text shown under [v], in order. */
    fun texts(v: View): List<String> = when {
        // GONE and INVISIBLE subtrees are skipped, so hidden text never counts as shown.
        v.visibility != View.VISIBLE -> emptyList()
        // Blank texts are dropped, so empty labels don't appear in the list.
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The first view under [v], depth first, that [match] accepts. */
    fun find(v: View, match: (View) -> Boolean): View? {
        if (match(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), match)?.let { return it }
        return null
    }

    /** A PNG of [views] drawn one over the other (a screen and the dialog over it). */
    fun screenshot(views: List<View>, file: File) {
        // Sized by the first view, with at least 1 px per side because createBitmap rejects zero
        // sizes.
        val bitmap = Bitmap.createBitmap(views[0].width.coerceAtLeast(1), views[0].height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for (v in views) {
            // Each view is aligned to the bottom: a 600 px dialog over a 1920 px screen is drawn
            // from y = 1320.
            canvas.save(); canvas.translate(0f, (views[0].height - v.height).toFloat()); v.draw(canvas); canvas.restore()
        }
        file.parentFile?.mkdirs()
        // PNG is lossless, so the quality value of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
