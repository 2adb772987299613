package com.selnedor.hub

import android.content.Context
import android.util.Base64
import java.net.HttpURLConnection
import java.net.URLDecoder

/**
 * What the hub tells the catalog server and how it reads its refusals. It rests on the server
 * address alone: an address with a user part (https://name:key@host/) authorizes every request with
 * that name and key as HTTP Basic, which HttpURLConnection doesn't send by itself; a failed answer
 * is told in words from its status code and the server's own short reply; and the hub announces
 * only apps of its own package family (the hub's package less its last part).
 */
object Keys {

    fun authorize(ctx: Context, conn: HttpURLConnection) {
        val user = conn.url.userInfo ?: return
        val plain = URLDecoder.decode(user, "UTF-8")
        conn.setRequestProperty("Authorization",
            "Basic " + Base64.encodeToString(plain.toByteArray(), Base64.NO_WRAP))
    }

    fun errorText(conn: HttpURLConnection, code: Int): String {
        val what = when (code) {
            401, 403 -> "The server refused access. Check the server address and its key"
            404 -> "The server doesn't have this"
            in 500..599 -> "The server has a problem"
            else -> "The server answered $code"
        }
        // A short plain-text reply says more than the code; an HTML error page doesn't.
        val reply = runCatching { conn.errorStream?.bufferedReader()?.use { it.readText() } }
            .getOrNull()?.trim().orEmpty()
        return if (reply.isEmpty() || reply.length > 200 || reply.startsWith("<")) "$what ($code)."
        else "$what ($code): $reply"
    }

    fun allowed(ctx: Context, pkg: String): Boolean =
        pkg.startsWith(ctx.packageName.substringBeforeLast('.') + ".")
}
