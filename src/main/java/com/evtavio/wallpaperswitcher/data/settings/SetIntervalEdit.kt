/*
 * Preferences edit that persists a schedule Interval.
 */
package com.evtavio.wallpaperswitcher.data.settings

import androidx.datastore.preferences.core.MutablePreferences
import com.evtavio.wallpaperswitcher.data.settings.SettingsRepository.Keys
import com.evtavio.wallpaperswitcher.domain.schedule.Interval

internal class SetIntervalEdit(
    private val interval: Interval,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        // Only the minute count is stored, so code reading this key must rebuild an Interval from
        // that number.
        prefs[Keys.INTERVAL_MINUTES] = interval.minutes
    }
}
