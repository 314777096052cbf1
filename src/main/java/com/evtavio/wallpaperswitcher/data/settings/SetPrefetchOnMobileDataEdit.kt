/*
 * Preferences edit that stores whether prefetching may use mobile data.
 */
package com.evtavio.wallpaperswitcher.data.settings

import androidx.datastore.preferences.core.MutablePreferences
import com.evtavio.wallpaperswitcher.data.settings.SettingsRepository.Keys

internal class SetPrefetchOnMobileDataEdit(
    private val enabled: Boolean,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        // The flag is written as given, and no other key changes.
        prefs[Keys.PREFETCH_ON_MOBILE_DATA] = enabled
    }
}
