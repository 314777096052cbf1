/*
 * Turns each stored preferences snapshot into a RotationSettings value and forwards it to a
 * downstream collector, so a Preferences flow can be mapped into a settings flow. Each key is read
 * on its own, and a missing value falls back to a fixed default, so an empty store still yields a
 * complete settings object. The apply extensions on MutablePreferences write several of the keys
 * read here.
 */
package com.evtavio.wallpaperswitcher.data.settings

import androidx.datastore.preferences.core.Preferences

import com.evtavio.wallpaperswitcher.data.settings.SettingsRepository.Keys
import com.evtavio.wallpaperswitcher.domain.schedule.Interval
import com.evtavio.wallpaperswitcher.domain.wallpaper.WallpaperTarget

import java.time.Instant

import kotlinx.coroutines.flow.FlowCollector

/** Maps stored preferences to [RotationSettings], using defaults for missing values. */
class SettingsMapCollector(
    private val collector: FlowCollector<RotationSettings>,
) : FlowCollector<Preferences> {

    /**
     * Runs once per snapshot and suspends until the downstream collector has taken the result.
     */
    override suspend fun emit(value: Preferences) {
        val enabled = value[Keys.ENABLED] ?: RotationSettings.DEFAULT_ENABLED
        val interval = value[Keys.INTERVAL_MINUTES]
            ?.let { Interval.ofMinutes(it) }
            ?: Interval.DEFAULT
        // Uses firstOrNull instead of valueOf, so an unknown stored name yields DEFAULT rather
        // than an exception.
        val target = value[Keys.TARGET]
            ?.let { name -> WallpaperTarget.entries.firstOrNull { it.name == name } }
            ?: WallpaperTarget.DEFAULT
        val quietEnabled = value[Keys.QUIET_HOURS_ENABLED] ?: RotationSettings.DEFAULT_QUIET_HOURS_ENABLED
        val quietDnd = value[Keys.RESPECT_DND] ?: RotationSettings.DEFAULT_RESPECT_DND
        // The defaults give a window from 23:00 to 07:00, which crosses midnight.
        val quietStart = value[Keys.QUIET_START_MINUTES] ?: RotationSettings.DEFAULT_QUIET_START_MINUTES
        val quietEnd = value[Keys.QUIET_END_MINUTES] ?: RotationSettings.DEFAULT_QUIET_END_MINUTES
        val lastAppliedAt = value[Keys.LAST_APPLIED_EPOCH_MS]
            ?.let(Instant::ofEpochMilli)
        val localEnabled = value[Keys.LOCAL_ENABLED] ?: false
        val localUrl = value[Keys.LOCAL_URL] ?: ""
        val localToken = value[Keys.LOCAL_TOKEN] ?: ""
        // A blank stored folder becomes null, the same as a missing one.
        val localFolder: String? = value[Keys.LOCAL_FOLDER]
            ?.takeIf { it.isNotBlank() }
        val cacheMaxBytes = value[Keys.CACHE_MAX_BYTES] ?: RotationSettings.DEFAULT_CACHE_MAX_BYTES
        val prefetchTarget = value[Keys.PREFETCH_TARGET] ?: RotationSettings.DEFAULT_PREFETCH_TARGET
        val prefetchMobile = value[Keys.PREFETCH_ON_MOBILE_DATA] ?: RotationSettings.DEFAULT_PREFETCH_ON_MOBILE_DATA
        val cooldownSize = value[Keys.COOLDOWN_SIZE] ?: RotationSettings.DEFAULT_COOLDOWN_SIZE
        val dynamicColors = value[Keys.DYNAMIC_COLORS] ?: RotationSettings.DEFAULT_DYNAMIC_COLORS
        val unsplashEnabled = value[Keys.UNSPLASH_ENABLED] ?: false
        val unsplashKey = value[Keys.UNSPLASH_KEY] ?: ""
        val unsplashQuery = value[Keys.UNSPLASH_QUERY] ?: ""
        val unsplashOrientation = value[Keys.UNSPLASH_ORIENTATION] ?: RotationSettings.DEFAULT_UNSPLASH_ORIENTATION
        val redditEnabled = value[Keys.REDDIT_ENABLED] ?: false
        val redditSubreddits = value[Keys.REDDIT_SUBREDDITS] ?: ""
        val redditSort = value[Keys.REDDIT_SORT] ?: RotationSettings.DEFAULT_REDDIT_SORT
        val redditWindow = value[Keys.REDDIT_WINDOW] ?: RotationSettings.DEFAULT_REDDIT_WINDOW
        // Arguments are positional, so their order must match the RotationSettings constructor;
        // swapping neighbouring strings would still compile.
        collector.emit(
            RotationSettings(
                enabled, interval, target,
                quietEnabled, quietDnd, quietStart, quietEnd,
                lastAppliedAt, localEnabled, localUrl, localToken,
                localFolder, cacheMaxBytes, prefetchTarget, prefetchMobile,
                cooldownSize, dynamicColors,
                unsplashEnabled, unsplashKey, unsplashQuery, unsplashOrientation,
                redditEnabled, redditSubreddits, redditSort, redditWindow,
            ),
        )
    }
}
