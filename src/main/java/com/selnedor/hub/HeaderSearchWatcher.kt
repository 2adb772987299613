/*
 * Copies trimmed header text, null as empty, into the activity's query and re-renders on change.
 */
package com.selnedor.hub

import android.text.Editable
import android.text.TextWatcher

class HeaderSearchWatcher(private val activity: MainActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    override fun afterTextChanged(s: Editable?) {
        val value = s?.toString()?.trim().orEmpty()
        if (value == activity.query) return
        activity.query = value
        // The query is stored regardless; rendering waits until apps is non-empty.
        if (activity.apps.isEmpty()) return
        activity.render()
    }
}
