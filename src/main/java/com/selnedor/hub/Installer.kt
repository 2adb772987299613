/*
 * Downloads an app package into the cache while hashing it and reporting progress, then writes it
 * into a PackageInstaller session whose outcome arrives later at InstallReceiver. download streams
 * to a .part file and copies it to the final name only after the optional SHA-256 check passes.
 * install records the pending update in History before it creates the session, then commits with a
 * broadcast that carries the package, name and version. The caller runs download first and passes
 * its file to install.
 */
package com.selnedor.hub

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Installer {

    class CorruptDownload : IOException("The download didn't match. Please try again.")

    @Throws(IOException::class)
    fun download(ctx: Context, repo: Repo, entry: HubEntry, onProgress: (Int) -> Unit): File {
        /**
         * Each package has one fixed pair of file names, so a repeat download overwrites the
         * earlier .part and .apk.
         */
        val dir = File(ctx.cacheDir, "apk").apply { mkdirs() }
        val final = File(dir, "${entry.pkg}.apk")
        val part = File(dir, "${entry.pkg}.apk.part")

        val url = URL(repo.urlFor(entry))
        val conn = (url.openConnection() as HttpURLConnection).apply {
            connectTimeout = 15_000
            readTimeout = 30_000
            instanceFollowRedirects = true
            useCaches = false
            // useCaches off and the no-cache header ask for a fresh copy, not a cached one.
            setRequestProperty("Cache-Control", "no-cache")
        }
        /**
         * Must come before responseCode, which is what sends the request.
         */
        Keys.authorize(ctx, conn)
        try {
            val code = conn.responseCode
            // A non-2xx response becomes an IOException whose text comes from Keys.errorText.
            if (code !in 200..299) throw IOException(Keys.errorText(conn, code))

            // The index size wins. contentLengthLong is -1 when the server sends no length, and
            // then no progress is reported.
            val total = if (entry.size > 0) entry.size else conn.contentLengthLong
            // Wrapped so that callers handle only IOException.
            val digest = try {
                MessageDigest.getInstance("SHA-256")
            } catch (e: NoSuchAlgorithmException) {
                throw IOException(e)
            }

            conn.inputStream.use { input ->
                part.outputStream().use { out ->
                    val buffer = ByteArray(64 * 1024)
                    var read: Int
                    var done = 0L
                    var lastShown = -1
                    // read returns -1 at end of stream, which ends the loop.
                    while (input.read(buffer).also { read = it } >= 0) {
                        out.write(buffer, 0, read)
                        digest.update(buffer, 0, read)
                        done += read
                        if (total > 0) {
                            // For example, 3,000,000 of 12,000,000 bytes gives 25. The lastShown
                            // check calls onProgress once per whole percent, not once per 64 KiB
                            // chunk, and a body longer than total can push the value past 100.
                            val percent = (done * 100 / total).toInt()
                            if (percent != lastShown) {
                                lastShown = percent
                                onProgress(percent)
                            }
                        }
                    }
                }
            }

            // A blank sha256 skips the check and accepts whatever bytes arrived.
            if (entry.sha256.isNotBlank()) {
                // Lowercase hex of the digest, and the comparison ignores case, so an uppercase
                // value in the index also matches.
                val actual = digest.digest().joinToString("") { "%02x".format(it) }
                if (!actual.equals(entry.sha256, ignoreCase = true)) {
                    // The bad part file is removed, and any earlier final .apk is left as it was.
                    part.delete()
                    throw CorruptDownload()
                }
            }

            // The file is copied and then deleted rather than renamed, and overwrite replaces an
            // older apk of the same package.
            part.copyTo(final, overwrite = true)
            part.delete()
            return final
        } finally {
            // Runs after success, after an HTTP error and after CorruptDownload alike.
            conn.disconnect()
        }
    }

    /**
     * Returns once the session is committed, not once the app is installed. The result comes later
     * through InstallReceiver, and an IOException while writing abandons the session after
     * History.pending has already run.
     */
    @Throws(IOException::class)
    fun install(ctx: Context, entry: HubEntry, apk: File) {
        val pkg = entry.pkg
        val installer = ctx.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        params.setAppPackageName(pkg)
        // On Android 12 and up this asks the system to skip the prompt. If that is not granted,
        // InstallReceiver gets STATUS_PENDING_USER_ACTION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED)

        // Record the pending update for History, with the installed version if there is one.
        val from = runCatching { ctx.packageManager.getPackageInfo(pkg, 0).versionName }.getOrNull()
        History.pending(ctx, pkg, entry.name, from, entry.versionName)

        val sessionId = installer.createSession(params)
        // use closes the session after commit, or after abandon on a write error.
        installer.openSession(sessionId).use { s ->
            try {
                // Declares the exact length of the apk, and fsync flushes the written bytes before
                // the stream closes.
                s.openWrite(pkg, 0, apk.length()).use { out ->
                    apk.inputStream().use { it.copyTo(out) }
                    s.fsync(out)
                }
            } catch (e: IOException) {
                s.abandon()
                throw e
            }

            // The session id as request code gives each session its own PendingIntent.
            // FLAG_MUTABLE on Android 12 and up lets the installer add its status extras to the
            // broadcast.
            val pending = PendingIntent.getBroadcast(
                ctx,
                sessionId,
                Intent(ctx, InstallReceiver::class.java)
                    .setAction(InstallReceiver.ACTION_STATUS)
                    .putExtra(InstallReceiver.EXTRA_PKG, pkg)
                    .putExtra(InstallReceiver.EXTRA_NAME, entry.name)
                    .putExtra(InstallReceiver.EXTRA_VERSION, entry.versionName),
                PendingIntent.FLAG_UPDATE_CURRENT or
                    (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0),
            )
            // The installer later fires this sender with EXTRA_STATUS, which InstallReceiver
            // reads.
            s.commit(pending.intentSender)
        }
    }
}

/**
 * True only when this app is recorded as the installer of pkg. It uses getInstallSourceInfo from
 * Android 11 on and the older call before that, and any exception, such as an unknown package,
 * gives false.
 */
fun isHubInstaller(ctx: Context, pkg: String): Boolean = runCatching {
    (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        ctx.packageManager.getInstallSourceInfo(pkg).installingPackageName
    else
        @Suppress("DEPRECATION") ctx.packageManager.getInstallerPackageName(pkg)) == ctx.packageName
}.getOrDefault(false)

/** Per device, not per app: set once this phone asked to confirm an update of an app Ghost Hub installed itself. */
fun phoneAlwaysAsks(ctx: Context): Boolean =
    ctx.getSharedPreferences("hub", Context.MODE_PRIVATE).getBoolean("alwaysAsks", false)
