package com.selnedor.hub

/**
 * Bound to settingsToggle3; the checked flag is passed through unchanged.
 */
internal class SettingsToggleFunction3(val activity: MainActivity) : (Any?) -> Any? {
    override fun invoke(checked: Any?): Any? {
        return MainActivity.settingsToggle3(activity, checked as Boolean)
    }
}
