/*
 * Stores Reddit source settings in a preferences edit.
 */
package com.evtavio.wallpaperswitcher.data.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.applyReddit(
    enabled: Boolean,
    subreddits: String,
    sort: String,
    window: String,
) {
    this[SettingsRepository.Keys.REDDIT_ENABLED] = enabled
    // Only the subreddit list is trimmed; sort and window are stored as given.
    this[SettingsRepository.Keys.REDDIT_SUBREDDITS] = subreddits.trim()
    this[SettingsRepository.Keys.REDDIT_SORT] = sort
    this[SettingsRepository.Keys.REDDIT_WINDOW] = window
}
