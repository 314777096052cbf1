/*
 * Stores the wallpaper rotation settings in a Preferences DataStore and exposes them as a flow of
 * RotationSettings, with a default filled in for any key never written. Each writer is a suspend
 * function that runs a single store.edit transaction, so multi-value setters (quiet hours, local
 * source, Unsplash, Reddit) change their keys together. The read mapping and every writer take
 * their keys from the private Keys object. applySnapshot overwrites a wider group in one edit, and
 * markApplied records the last apply time.
 */
package com.evtavio.wallpaperswitcher.data.settings

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

import com.evtavio.wallpaperswitcher.domain.schedule.Interval
import com.evtavio.wallpaperswitcher.domain.wallpaper.WallpaperTarget

import java.time.Instant

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Thin wrapper over the [DataStore]; owns the key names and defaults. */
class SettingsRepository(private val store: DataStore<Preferences>) {

    /**
     * Every emission of store.data is mapped again, so collectors get a new RotationSettings after
     * each edit. Worked defaults: quiet start 7*60 = 420 (07:00), quiet end 22*60 = 1320 (22:00),
     * cache 100*1024*1024 = 104,857,600 bytes. lastAppliedEpochMs stays null until markApplied
     * runs. WallpaperTarget.valueOf throws IllegalArgumentException for a stored string that is
     * not a constant name, and that exception would reach the flow's collectors.
     */
    val settings: Flow<RotationSettings> = store.data.map { p ->
        RotationSettings(
            enabled = p[Keys.ENABLED] ?: false,
            interval = Interval.fromMinutes(p[Keys.INTERVAL_MINUTES] ?: Interval.SIX_HOURS.durationMinutes),
            target = WallpaperTarget.valueOf(p[Keys.TARGET] ?: WallpaperTarget.BOTH.name),
            quietHoursEnabled = p[Keys.QUIET_HOURS_ENABLED] ?: false,
            respectDnd = p[Keys.RESPECT_DND] ?: false,
            quietStartMinutes = p[Keys.QUIET_START_MINUTES] ?: 7 * 60,
            quietEndMinutes = p[Keys.QUIET_END_MINUTES] ?: 22 * 60,
            lastAppliedEpochMs = p[Keys.LAST_APPLIED_EPOCH_MS],
            localEnabled = p[Keys.LOCAL_ENABLED] ?: false,
            localUrl = p[Keys.LOCAL_URL] ?: "",
            localToken = p[Keys.LOCAL_TOKEN] ?: "",
            localFolder = p[Keys.LOCAL_FOLDER] ?: "rotator",
            cacheMaxBytes = p[Keys.CACHE_MAX_BYTES] ?: 100L * 1024 * 1024,
            cooldownSize = p[Keys.COOLDOWN_SIZE] ?: 10,
            prefetchTarget = p[Keys.PREFETCH_TARGET] ?: 3,
            prefetchOnMobileData = p[Keys.PREFETCH_ON_MOBILE_DATA] ?: false,
            dynamicColors = p[Keys.DYNAMIC_COLORS] ?: false,
            unsplashEnabled = p[Keys.UNSPLASH_ENABLED] ?: false,
            unsplashAccessKey = p[Keys.UNSPLASH_KEY] ?: "",
            unsplashQuery = p[Keys.UNSPLASH_QUERY] ?: "",
            unsplashOrientation = p[Keys.UNSPLASH_ORIENTATION] ?: "",
            redditEnabled = p[Keys.REDDIT_ENABLED] ?: false,
            redditSubreddits = p[Keys.REDDIT_SUBREDDITS] ?: "",
            redditSort = p[Keys.REDDIT_SORT] ?: "hot",
            redditTimeWindow = p[Keys.REDDIT_WINDOW] ?: "",
        )
    }

    /**
     * These single-value setters each write one key in its own edit and store the value as given,
     * with no range checks.
     */
    suspend fun setEnabled(enabled: Boolean) { store.edit { it[Keys.ENABLED] = enabled } }
    suspend fun setInterval(interval: Interval) { store.edit { it[Keys.INTERVAL_MINUTES] = interval.durationMinutes } }
    /**
     * The target is persisted by enum name, which is the form valueOf in settings expects, so
     * renaming a WallpaperTarget constant would make older stored values unreadable.
     */
    suspend fun setTarget(target: WallpaperTarget) { store.edit { it[Keys.TARGET] = target.name } }
    suspend fun setRespectDnd(enabled: Boolean) { store.edit { it[Keys.RESPECT_DND] = enabled } }

    /**
     * All three keys are written in one edit, so a reader never sees the new enabled flag
     * alongside the old window. Start and end are stored exactly as passed, with no ordering check
     * between them.
     */
    suspend fun setQuietHours(enabled: Boolean, startMinutes: Int, endMinutes: Int) { store.edit {
        it[Keys.QUIET_HOURS_ENABLED] = enabled
        it[Keys.QUIET_START_MINUTES] = startMinutes
        it[Keys.QUIET_END_MINUTES] = endMinutes
    } }

    /**
     * The flag, URL, token and folder change together in one edit, so settings never mixes old and
     * new connection values.
     */
    suspend fun setLocalSource(enabled: Boolean, url: String, token: String, folder: String) { store.edit {
        it[Keys.LOCAL_ENABLED] = enabled
        it[Keys.LOCAL_URL] = url
        it[Keys.LOCAL_TOKEN] = token
        it[Keys.LOCAL_FOLDER] = folder
    } }

    /**
     * These four Unsplash keys are written in one edit. applySnapshot never touches them, so they
     * keep their values across a snapshot restore.
     */
    suspend fun setUnsplash(enabled: Boolean, accessKey: String, query: String, orientation: String) { store.edit {
        it[Keys.UNSPLASH_ENABLED] = enabled
        it[Keys.UNSPLASH_KEY] = accessKey
        it[Keys.UNSPLASH_QUERY] = query
        it[Keys.UNSPLASH_ORIENTATION] = orientation
    } }

    /**
     * These four Reddit keys are written in one edit. Like the Unsplash keys, applySnapshot never
     * touches them.
     */
    suspend fun setReddit(enabled: Boolean, subreddits: String, sort: String, window: String) { store.edit {
        it[Keys.REDDIT_ENABLED] = enabled
        it[Keys.REDDIT_SUBREDDITS] = subreddits
        it[Keys.REDDIT_SORT] = sort
        it[Keys.REDDIT_WINDOW] = window
    } }

    suspend fun setCacheMaxBytes(bytes: Long) { store.edit { it[Keys.CACHE_MAX_BYTES] = bytes } }
    suspend fun setPrefetchTarget(target: Int) { store.edit { it[Keys.PREFETCH_TARGET] = target } }
    suspend fun setPrefetchOnMobileData(enabled: Boolean) { store.edit { it[Keys.PREFETCH_ON_MOBILE_DATA] = enabled } }
    suspend fun setDynamicColors(enabled: Boolean) { store.edit { it[Keys.DYNAMIC_COLORS] = enabled } }

    /**
     * All listed keys are written in one transaction. Unsplash, Reddit and last-applied keys are
     * not written, so they keep their current values. COOLDOWN_SIZE is written only here.
     * snapshot.target is stored as a raw string, so it must be a WallpaperTarget constant name for
     * settings to read it back.
     */
    suspend fun applySnapshot(snapshot: SettingsSnapshot) { store.edit { p ->
        p[Keys.ENABLED] = snapshot.enabled
        p[Keys.INTERVAL_MINUTES] = snapshot.intervalMinutes
        p[Keys.TARGET] = snapshot.target
        p[Keys.QUIET_HOURS_ENABLED] = snapshot.quietHoursEnabled
        p[Keys.RESPECT_DND] = snapshot.respectDnd
        p[Keys.QUIET_START_MINUTES] = snapshot.quietStartMinutes
        p[Keys.QUIET_END_MINUTES] = snapshot.quietEndMinutes
        p[Keys.CACHE_MAX_BYTES] = snapshot.cacheMaxBytes
        p[Keys.COOLDOWN_SIZE] = snapshot.cooldownSize
        p[Keys.PREFETCH_TARGET] = snapshot.prefetchTarget
        p[Keys.PREFETCH_ON_MOBILE_DATA] = snapshot.prefetchOnMobileData
        p[Keys.DYNAMIC_COLORS] = snapshot.dynamicColors
        p[Keys.LOCAL_ENABLED] = snapshot.localEnabled
        p[Keys.LOCAL_URL] = snapshot.localUrl
        p[Keys.LOCAL_TOKEN] = snapshot.localToken
        p[Keys.LOCAL_FOLDER] = snapshot.localFolder
    } }

    /** Records when the current wallpaper was applied. */
    suspend fun markApplied(at: Instant) { store.edit { it[Keys.LAST_APPLIED_EPOCH_MS] = at.toEpochMilli() } }

    /**
     * These string names are the identifiers held on disk. Renaming one hides the value already
     * stored under the old name, and settings falls back to that field's default.
     */
    private object Keys {
        val ENABLED = booleanPreferencesKey("rotation_enabled")
        val INTERVAL_MINUTES = intPreferencesKey("rotation_interval_minutes")
        val TARGET = stringPreferencesKey("wallpaper_target")
        val QUIET_HOURS_ENABLED = booleanPreferencesKey("quiet_hours_enabled")
        val RESPECT_DND = booleanPreferencesKey("respect_dnd")
        val QUIET_START_MINUTES = intPreferencesKey("quiet_hours_start_minutes")
        val QUIET_END_MINUTES = intPreferencesKey("quiet_hours_end_minutes")
        val LAST_APPLIED_EPOCH_MS = longPreferencesKey("last_applied_epoch_ms")
        val LOCAL_ENABLED = booleanPreferencesKey("local_source_enabled")
        val LOCAL_URL = stringPreferencesKey("local_source_url")
        val LOCAL_TOKEN = stringPreferencesKey("local_source_token")
        val LOCAL_FOLDER = stringPreferencesKey("local_source_folder")
        val CACHE_MAX_BYTES = longPreferencesKey("cache_max_bytes")
        val PREFETCH_TARGET = intPreferencesKey("prefetch_target")
        val PREFETCH_ON_MOBILE_DATA = booleanPreferencesKey("prefetch_on_mobile_data")
        val COOLDOWN_SIZE = intPreferencesKey("cooldown_size")
        val DYNAMIC_COLORS = booleanPreferencesKey("dynamic_colors")
        val UNSPLASH_ENABLED = booleanPreferencesKey("unsplash_enabled")
        val UNSPLASH_KEY = stringPreferencesKey("unsplash_access_key")
        val UNSPLASH_QUERY = stringPreferencesKey("unsplash_query")
        val UNSPLASH_ORIENTATION = stringPreferencesKey("unsplash_orientation")
        val REDDIT_ENABLED = booleanPreferencesKey("reddit_enabled")
        val REDDIT_SUBREDDITS = stringPreferencesKey("reddit_subreddits")
        val REDDIT_SORT = stringPreferencesKey("reddit_sort")
        val REDDIT_WINDOW = stringPreferencesKey("reddit_window")
    }
}
