package com.selnedor.hub

/**
 * Bound to settingsToggleWifiOnly; the checked flag is passed through unchanged.
 */
internal class SettingsToggleFunction2(val activity: MainActivity) : (Any?) -> Any? {
    override fun invoke(checked: Any?): Any? {
        return MainActivity.settingsToggleWifiOnly(activity, checked as Boolean)
    }
}
