package com.selnedor.hub

/**
 * Routes only to settingsToggle1; the numbered toggle functions must not be interchanged.
 */
internal class SettingsToggleFunction1(val activity: MainActivity) : (Boolean) -> Any? {
    override fun invoke(checked: Boolean): Any? {
        return MainActivity.settingsToggle1(activity, checked)
    }
}
