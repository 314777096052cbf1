/*
 * Preferences edit that writes only the dynamic-colors flag, leaving every other key untouched.
 */
package com.evtavio.wallpaperswitcher.data.settings

import androidx.datastore.preferences.core.MutablePreferences
import com.evtavio.wallpaperswitcher.data.settings.SettingsRepository.Keys

internal class SetDynamicColorsEdit(
    private val enabled: Boolean,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        // The value is stored as given, with no check against the current value.
        prefs[Keys.DYNAMIC_COLORS] = enabled
    }
}
