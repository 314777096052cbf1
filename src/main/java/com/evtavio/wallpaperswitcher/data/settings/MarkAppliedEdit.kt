/*
 * Records when a wallpaper was last applied, as a single-key preferences edit.
 */
package com.evtavio.wallpaperswitcher.data.settings

import androidx.datastore.preferences.core.MutablePreferences
import com.evtavio.wallpaperswitcher.data.settings.SettingsRepository.Keys
import java.time.Instant

internal class MarkAppliedEdit(
    private val at: Instant,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        // Stored as epoch milliseconds, so any precision finer than a millisecond is dropped.
        prefs[Keys.LAST_APPLIED_EPOCH_MS] = at.toEpochMilli()
    }
}
