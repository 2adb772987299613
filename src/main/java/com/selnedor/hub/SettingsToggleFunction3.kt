package com.selnedor.hub

/**
 * Bound to settingsToggle3; the checked flag is passed through unchanged.
 */
internal class SettingsToggleFunction3(val activity: MainActivity) : (Boolean) -> Any? {
    override fun invoke(checked: Boolean): Any? {
        return MainActivity.settingsToggle3(activity, checked)
    }
}
