/*
 * Records the respect-DND switch, which reads back as true when absent.
 */
package com.evtavio.wallpaperswitcher.data.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.applyRespectDnd(enabled: Boolean) {
    this[SettingsRepository.Keys.RESPECT_DND] = enabled
}
