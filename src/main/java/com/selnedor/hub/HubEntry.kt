/*
 * Holds one app listed by the hub and builds it from a JSON object, where only the package and
 * name keys are required and every other field falls back to a default when it is absent.
 */
package com.selnedor.hub

import org.json.JSONArray
import org.json.JSONObject

data class HubEntry(
    val pkg: String,
    val name: String,
    val icon: String,
    val description: String,
    val changes: List<String>,
    val versionCode: Long,
    val versionName: String,
    val size: Long,
    val sha256: String,
    val file: String,
    val published: Long,
) {
    companion object {
        /**
         * getString throws JSONException when "package" or "name" is missing, while the opt calls
         * give "" or 0, icon falls back to "ghost", and a missing changes array becomes an empty
         * list.
         */
        fun from(o: JSONObject): HubEntry = HubEntry(
            pkg = o.getString("package"),
            name = o.getString("name"),
            icon = o.optString("icon", "ghost"),
            description = o.optString("description"),
            changes = o.optJSONArray("changes")?.let { a: JSONArray ->
                List(a.length()) { a.getString(it) }
            } ?: emptyList(),
            versionCode = o.optLong("versionCode"),
            versionName = o.optString("versionName"),
            size = o.optLong("size"),
            sha256 = o.optString("sha256"),
            file = o.optString("file"),
            published = o.optLong("published"),
        )
    }
}
