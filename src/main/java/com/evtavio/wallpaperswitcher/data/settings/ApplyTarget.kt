/*
 * Stores the wallpaper target by its enum name.
 */
package com.evtavio.wallpaperswitcher.data.settings

import androidx.datastore.preferences.core.MutablePreferences

import com.evtavio.wallpaperswitcher.domain.wallpaper.WallpaperTarget

internal fun MutablePreferences.applyTarget(target: WallpaperTarget) {
    // Names that match no entry read back as WallpaperTarget.DEFAULT.
    this[SettingsRepository.Keys.TARGET] = target.name
}
