/*
 * Builds the catalog's URLs from a server address and a Source, downloads index.json, parses its
 * "apps" array into HubEntry values and turns each into an AppStatus. Server and source are read
 * once in from(), so a Repo must be made again after either setting changes. In load,
 * Keys.authorize runs before the request is sent, and History.settle runs before the statuses are
 * built.
 */
package com.selnedor.hub

import android.content.Context
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Where the catalog is read from: the chosen [source] at the chosen server. The index is
 * `<server><source.path>index.json`, a JSON object whose "apps" array holds one HubEntry each;
 * an entry's file lies beside it.
 */
class Repo(val server: String, val source: Source) {

    enum class Source(val label: String, val path: String) {
        STABLE("Stable", ""),
        BETA("Beta", "beta/"),
    }

    val indexUrl: String get() = URL(URL(server), source.path + "index.json").toString()

    /**
     * Resolved against the index URL, so a bare file name lands in the same folder as index.json.
     */
    fun urlFor(entry: HubEntry): String = URL(URL(indexUrl), entry.file).toString()

    /** The catalog with each app's state on this phone; the screen and the background check share it. */
    @Throws(IOException::class)
    fun load(ctx: Context): List<AppStatus> {
        val conn = (URL(indexUrl).openConnection() as HttpURLConnection).apply {
            connectTimeout = 15_000
            readTimeout = 30_000
            useCaches = false
            setRequestProperty("Cache-Control", "no-cache")
        }
        Keys.authorize(ctx, conn)
        val text = try {
            val code = conn.responseCode
            // A non-2xx status is turned into an IOException before the body is read; the finally
            // block disconnects in both cases.
            if (code !in 200..299) throw IOException(Keys.errorText(conn, code))
            conn.inputStream.bufferedReader().use { it.readText() }
        } finally {
            conn.disconnect()
        }
        val apps = try {
            val a = JSONObject(text).getJSONArray("apps")
            List(a.length()) { HubEntry.from(a.getJSONObject(it)) }
        } catch (e: JSONException) {
            // Wrapped so that callers only handle IOException, whether the network or the JSON
            // failed.
            throw IOException("The server's catalog can't be read.", e)
        }
        History.settle(ctx)
        return apps.map { AppStatus.of(ctx, it) }
    }

    companion object {
        const val DEFAULT_SERVER = "https://hub.selnedor.com/"

        fun from(ctx: Context): Repo {
            val p = ctx.getSharedPreferences("hub", Context.MODE_PRIVATE)
            // A missing key makes !! throw, and an unknown name makes valueOf throw; runCatching
            // turns both into STABLE.
            val source = runCatching { Source.valueOf(p.getString("source", null)!!) }.getOrDefault(Source.STABLE)
            return Repo(p.getString("server", null) ?: DEFAULT_SERVER, source)
        }
    }
}
