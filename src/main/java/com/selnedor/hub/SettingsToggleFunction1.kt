package com.selnedor.hub

/**
 * Routes only to settingsToggleAutoUpdate; the checked flag is passed through unchanged.
 */
internal class SettingsToggleFunction1(val activity: MainActivity) : (Any?) -> Any? {
    override fun invoke(checked: Any?): Any? {
        return MainActivity.settingsToggleAutoUpdate(activity, checked as Boolean)
    }
}
