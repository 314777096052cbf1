/*
 * Stores Unsplash source settings in a preferences edit.
 */
package com.evtavio.wallpaperswitcher.data.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.applyUnsplash(
    enabled: Boolean,
    accessKey: String,
    query: String,
    orientation: String,
) {
    this[SettingsRepository.Keys.UNSPLASH_ENABLED] = enabled
    // Key and query are trimmed so stray whitespace is not stored; orientation is stored as given.
    this[SettingsRepository.Keys.UNSPLASH_KEY] = accessKey.trim()
    this[SettingsRepository.Keys.UNSPLASH_QUERY] = query.trim()
    this[SettingsRepository.Keys.UNSPLASH_ORIENTATION] = orientation
}
