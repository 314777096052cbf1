package com.evtavio.wallpaperswitcher.data.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The single `preferencesDataStore` accessor. Declared once at top level so
 * every caller shares the same DataStore instance.
 */
val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "wallpaper_settings",
)
