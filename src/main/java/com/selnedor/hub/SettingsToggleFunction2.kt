package com.selnedor.hub

/**
 * Bound to settingsToggle2; the checked flag is passed through unchanged.
 */
internal class SettingsToggleFunction2(val activity: MainActivity) : (Any?) -> Any? {
    override fun invoke(checked: Any?): Any? {
        return MainActivity.settingsToggle2(activity, checked as Boolean)
    }
}
