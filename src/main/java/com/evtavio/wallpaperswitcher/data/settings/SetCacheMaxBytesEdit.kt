/*
 * Preferences edit that stores the cache size limit in bytes.
 */
package com.evtavio.wallpaperswitcher.data.settings

import androidx.datastore.preferences.core.MutablePreferences
import com.evtavio.wallpaperswitcher.data.settings.SettingsRepository.Keys

internal class SetCacheMaxBytesEdit(
    private val bytes: Long,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        // There is a floor of 16 MiB (16777216 bytes) and no ceiling. For example, 1000000 is
        // stored as 16777216.
        prefs[Keys.CACHE_MAX_BYTES] = bytes.coerceAtLeast(16 * 1024 * 1024L)
    }
}
