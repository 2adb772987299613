package com.selnedor.hub

/**
 * Bound to settingsToggle2; the checked flag is passed through unchanged.
 */
internal class SettingsToggleFunction2(val activity: MainActivity) : (Boolean) -> Any? {
    override fun invoke(checked: Boolean): Any? {
        return MainActivity.settingsToggle2(activity, checked)
    }
}
