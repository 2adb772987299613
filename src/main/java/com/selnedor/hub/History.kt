package com.selnedor.hub

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/**
 * Ledger of updates (max 80), kept in its own prefs. [pending] records an app
 * awaiting its update; [done] moves that entry into the [all] list.
 */
object History {

    private const val PREFS = "history"
    private const val MAX = 80

    /** Records a pending entry for [pkg], replacing any previous pending entry
     *  for the same package. */
    fun pending(ctx: Context, pkg: String, name: String, from: String?, to: String) {
        // One "p:" key per package, so a new pending entry overwrites the old one. JSONObject.NULL
        // stores an absent source as an explicit null.
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString("p:$pkg", JSONObject()
                .put("name", name)
                .put("from", from ?: JSONObject.NULL)
                .put("to", to)
                .toString())
            .apply()
    }

    /** Moves the pending entry for [pkg] to the front of the [all] list, keeping at most
     *  [MAX] entries. No-op if nothing is pending for [pkg]. */
    fun done(ctx: Context, pkg: String) {
        val p = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val raw = p.getString("p:$pkg", null) ?: return
        // An unreadable pending entry is left in place rather than moved.
        val info = runCatching { JSONObject(raw) }.getOrNull() ?: return
        // An unreadable list is treated as empty and is overwritten by this call.
        val cur = runCatching { JSONArray(p.getString("list", "[]")) }.getOrElse { JSONArray() }
        val entry = JSONObject()
            .put("pkg", pkg)
            .put("name", info.optString("name", pkg))
            .put("from", if (info.isNull("from")) JSONObject.NULL else info.optString("from"))
            .put("to", info.optString("to"))
            .put("time", System.currentTimeMillis())         // when it was recorded as done
        val out = JSONArray().put(entry)
        // The new entry goes first, then at most MAX-1 older ones. With 80 stored, the oldest is
        // dropped.
        for (i in 0 until minOf(cur.length(), MAX - 1)) out.put(cur.get(i))
        // One edit writes the list and removes the pending key together.
        p.edit().putString("list", out.toString()).remove("p:$pkg").apply()
    }

    /** Marks done every pending entry whose installed version name now equals the
     *  recorded target version. */
    fun settle(ctx: Context) {
        val p = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Keys are copied first because done() edits the same prefs inside the loop.
        for (key in p.all.keys.toList().filter { it.startsWith("p:") }) {
            val pkg = key.removePrefix("p:")
            val to = runCatching { JSONObject(p.getString(key, "{}")!!).optString("to") }.getOrNull()
                ?: continue
            val current = runCatching {
                // An uninstalled package or a null versionName skips the entry, which stays
                // pending.
                ctx.packageManager.getPackageInfo(pkg, 0).versionName
            }.getOrNull() ?: continue
            if (current == to) done(ctx, pkg)
        }
    }

    fun all(ctx: Context): List<Done> {
        val a = runCatching {
            JSONArray(ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("list", "[]"))
        }.getOrElse { JSONArray() }
        val out = ArrayList<Done>()
        for (i in 0 until a.length()) a.optJSONObject(i)?.let {
            out.add(Done(it.optString("pkg"), it.optString("name"),
                if (it.isNull("from")) null else it.optString("from"),
                it.optString("to"), it.optLong("time")))
        }
        return out       // most recent first
    }

    fun clear(ctx: Context) {
        // Only the finished list is cleared. Pending entries stay.
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("list").apply()
    }
}
