/*
 * Stores the quiet-hours switch and its start and end times as minutes of the day.
 */
package com.evtavio.wallpaperswitcher.data.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.applyQuietHours(
    enabled: Boolean,
    startMinutes: Int,
    endMinutes: Int,
) {
    this[SettingsRepository.Keys.QUIET_HOURS_ENABLED] = enabled
    // mod wraps into 0..1439, so -30 becomes 1410.
    this[SettingsRepository.Keys.QUIET_START_MINUTES] = startMinutes.mod(RotationSettings.MINUTES_PER_DAY)
    this[SettingsRepository.Keys.QUIET_END_MINUTES] = endMinutes.mod(RotationSettings.MINUTES_PER_DAY)
}
