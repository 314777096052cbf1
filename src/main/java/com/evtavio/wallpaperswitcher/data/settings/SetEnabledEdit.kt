/*
 * Preferences edit that turns automatic switching on or off by writing the single ENABLED flag.
 */
package com.evtavio.wallpaperswitcher.data.settings

import androidx.datastore.preferences.core.MutablePreferences
import com.evtavio.wallpaperswitcher.data.settings.SettingsRepository.Keys

internal class SetEnabledEdit(
    private val enabled: Boolean,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[Keys.ENABLED] = enabled
    }
}
