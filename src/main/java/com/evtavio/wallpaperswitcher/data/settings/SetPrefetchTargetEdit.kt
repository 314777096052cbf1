/*
 * Preferences edit that stores how many images to prefetch.
 */
package com.evtavio.wallpaperswitcher.data.settings

import androidx.datastore.preferences.core.MutablePreferences
import com.evtavio.wallpaperswitcher.data.settings.SettingsRepository.Keys

internal class SetPrefetchTargetEdit(
    private val target: Int,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        // This is the same 1..64 bound ApplySnapshotEdit uses. For example, -5 becomes 1 and 200
        // becomes 64.
        prefs[Keys.PREFETCH_TARGET] = target.coerceIn(RotationSettings.MIN_PREFETCH_TARGET, RotationSettings.MAX_PREFETCH_TARGET)
    }
}
