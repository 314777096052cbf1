/*
 * Copies a SettingsSnapshot's values into one MutablePreferences in a single edit call, using the
 * key set in SettingsRepository.Keys. The instance itself is the suspend edit block, so it can be
 * passed wherever a (MutablePreferences) -> Unit edit is expected. Plain values are always
 * overwritten.
 */
package com.evtavio.wallpaperswitcher.data.settings

import androidx.datastore.preferences.core.MutablePreferences
import com.evtavio.wallpaperswitcher.data.settings.SettingsRepository.Keys

/**
 * Bulk write of a [SettingsSnapshot]. The prefetch target is clamped to 1..64;
 * secrets are only overwritten when the snapshot carries them.
 */
internal class ApplySnapshotEdit(
    private val s: SettingsSnapshot,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[Keys.ENABLED] = s.enabled
        prefs[Keys.INTERVAL_MINUTES] = s.intervalMinutes
        prefs[Keys.TARGET] = s.target
        prefs[Keys.QUIET_HOURS_ENABLED] = s.quietHoursEnabled
        prefs[Keys.RESPECT_DND] = s.respectDnd
        prefs[Keys.QUIET_START_MINUTES] = s.quietHoursStartMinutes
        prefs[Keys.QUIET_END_MINUTES] = s.quietHoursEndMinutes
        prefs[Keys.CACHE_MAX_BYTES] = s.cacheMaxBytes
        // Same bound as SetPrefetchTargetEdit, so the two write paths agree: 0 is stored as 1, 100
        // as 64, and 10 unchanged.
        prefs[Keys.PREFETCH_TARGET] = s.prefetchTarget.coerceIn(RotationSettings.MIN_PREFETCH_TARGET, RotationSettings.MAX_PREFETCH_TARGET)
        prefs[Keys.PREFETCH_ON_MOBILE_DATA] = s.prefetchOnMobileData
        prefs[Keys.COOLDOWN_SIZE] = s.cooldownSize
        prefs[Keys.DYNAMIC_COLORS] = s.dynamicColors

        prefs[Keys.LOCAL_ENABLED] = s.localSourceEnabled
        prefs[Keys.LOCAL_URL] = s.localSourceUrl
        val folder = s.localSourceFolder
        // A null, empty or whitespace-only folder deletes the key instead of storing it, so a
        // later read finds it absent.
        if (folder.isNullOrBlank()) prefs.remove(Keys.LOCAL_FOLDER)
        else prefs[Keys.LOCAL_FOLDER] = folder
        // A null token leaves whatever token is already stored. Unlike the folder, it is not
        // removed.
        s.localSourceToken?.let { prefs[Keys.LOCAL_TOKEN] = it }

        prefs[Keys.UNSPLASH_ENABLED] = s.unsplashEnabled
        prefs[Keys.UNSPLASH_QUERY] = s.unsplashQuery
        prefs[Keys.UNSPLASH_ORIENTATION] = s.unsplashOrientation
        // Same null rule as the token above: null keeps the previously stored key.
        s.unsplashAccessKey?.let { prefs[Keys.UNSPLASH_KEY] = it }

        prefs[Keys.REDDIT_ENABLED] = s.redditEnabled
        prefs[Keys.REDDIT_SUBREDDITS] = s.redditSubreddits
        prefs[Keys.REDDIT_SORT] = s.redditSort
        prefs[Keys.REDDIT_WINDOW] = s.redditWindow
    }
}
