package com.selnedor.hub

/**
 * Bound to settingsToggleNewAppNotes; the checked flag is passed through unchanged.
 */
internal class SettingsToggleFunction3(val activity: MainActivity) : (Any?) -> Any? {
    override fun invoke(checked: Any?): Any? {
        return MainActivity.settingsToggleNewAppNotes(activity, checked as Boolean)
    }
}
