/*
 * Stores the wallpaper rotation settings in a Preferences DataStore and exposes them as a flow of
 * RotationSettings, with a default filled in for any key never written. Each writer is a suspend
 * function that runs a single store.edit transaction, so multi-value setters (quiet hours, local
 * source, Unsplash, Reddit) change their keys together. The read mapping and every writer take
 * their keys from the Keys object. applySnapshot overwrites a wider group in one edit, and
 * markApplied records the last apply time.
 */
package com.evtavio.wallpaperswitcher.data.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.evtavio.wallpaperswitcher.domain.schedule.Interval
import com.evtavio.wallpaperswitcher.domain.wallpaper.WallpaperTarget
import java.time.Instant
import kotlinx.coroutines.flow.Flow

/**
 * The single `preferencesDataStore` accessor. Declared once at top level so
 * every caller shares the same DataStore instance.
 */
val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "wallpaper_settings",
)

/** Thin wrapper over the [DataStore]; owns the key names and defaults. */
class SettingsRepository(private val store: DataStore<Preferences>) {

    /**
     * Every emission of store.data is mapped again by [SettingsMapCollector], so collectors get a
     * new RotationSettings after each edit, with defaults for the keys never written.
     */
    val settings: Flow<RotationSettings> = MappedSettingsFlow(store.data)

    /** These single-value setters each write one key in its own edit, through the edit classes. */
    suspend fun setEnabled(enabled: Boolean) { store.edit(SetEnabledEdit(enabled)) }
    suspend fun setInterval(interval: Interval) { store.edit(SetIntervalEdit(interval)) }
    /**
     * The target is persisted by enum name, which is the form valueOf in settings expects, so
     * renaming a WallpaperTarget constant would make older stored values unreadable.
     */
    suspend fun setTarget(target: WallpaperTarget) { store.edit { it.applyTarget(target) } }
    suspend fun setRespectDnd(enabled: Boolean) { store.edit { it.applyRespectDnd(enabled) } }

    /**
     * All three keys are written in one edit, so a reader never sees the new enabled flag
     * alongside the old window. Start and end are stored exactly as passed, with no ordering check
     * between them.
     */
    suspend fun setQuietHours(enabled: Boolean, startMinutes: Int, endMinutes: Int) { store.edit {
        it.applyQuietHours(enabled, startMinutes, endMinutes)
    } }

    /**
     * The flag, URL, token and folder change together in one edit, so settings never mixes old and
     * new connection values.
     */
    suspend fun setLocalSource(enabled: Boolean, url: String, token: String, folder: String?) {
        store.edit(SetLocalSourceEdit(enabled, url, token, folder))
    }

    /**
     * These four Unsplash keys are written in one edit. applySnapshot never touches them, so they
     * keep their values across a snapshot restore.
     */
    suspend fun setUnsplash(enabled: Boolean, accessKey: String, query: String, orientation: String) { store.edit {
        it.applyUnsplash(enabled, accessKey, query, orientation)
    } }

    /**
     * These four Reddit keys are written in one edit. Like the Unsplash keys, applySnapshot never
     * touches them.
     */
    suspend fun setReddit(enabled: Boolean, subreddits: String, sort: String, window: String) { store.edit {
        it.applyReddit(enabled, subreddits, sort, window)
    } }

    suspend fun setCacheMaxBytes(bytes: Long) { store.edit(SetCacheMaxBytesEdit(bytes)) }
    suspend fun setPrefetchTarget(target: Int) { store.edit(SetPrefetchTargetEdit(target)) }
    suspend fun setPrefetchOnMobileData(enabled: Boolean) { store.edit(SetPrefetchOnMobileDataEdit(enabled)) }
    suspend fun setDynamicColors(enabled: Boolean) { store.edit(SetDynamicColorsEdit(enabled)) }

    /**
     * All listed keys are written in one transaction. Unsplash, Reddit and last-applied keys are
     * not written, so they keep their current values. COOLDOWN_SIZE is written only here.
     * snapshot.target is stored as a raw string, so it must be a WallpaperTarget constant name for
     * settings to read it back.
     */
    suspend fun applySnapshot(snapshot: SettingsSnapshot) { store.edit(ApplySnapshotEdit(snapshot)) }

    /** Records when the current wallpaper was applied. */
    suspend fun markApplied(at: Instant) { store.edit(MarkAppliedEdit(at)) }

    /**
     * These string names are the identifiers held on disk. Renaming one hides the value already
     * stored under the old name, and settings falls back to that field's default.
     */
    internal object Keys {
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
