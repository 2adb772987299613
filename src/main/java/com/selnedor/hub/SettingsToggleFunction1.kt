package com.selnedor.hub

/**
 * Routes only to settingsToggle1; the numbered toggle functions must not be interchanged.
 */
internal class SettingsToggleFunction1(val activity: MainActivity) : (Any?) -> Any? {
    override fun invoke(checked: Any?): Any? {
        return MainActivity.settingsToggle1(activity, checked as Boolean)
    }
}
