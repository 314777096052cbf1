/*
 * Writes the local source's connection settings together in one edit, so enabled, URL, token and
 * folder change at the same time.
 */
package com.evtavio.wallpaperswitcher.data.settings

import androidx.datastore.preferences.core.MutablePreferences
import com.evtavio.wallpaperswitcher.data.settings.SettingsRepository.Keys

internal class SetLocalSourceEdit(
    private val enabled: Boolean,
    private val url: String,
    private val token: String,
    private val folder: String?,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[Keys.LOCAL_ENABLED] = enabled
        // The URL and token are trimmed, so " ab " is stored as "ab". The folder is stored
        // untrimmed.
        prefs[Keys.LOCAL_URL] = url.trim()
        // The token is always overwritten here, with an empty string if blank. ApplySnapshotEdit
        // instead keeps the old token when its token is null.
        prefs[Keys.LOCAL_TOKEN] = token.trim()
        if (folder.isNullOrBlank()) prefs.remove(Keys.LOCAL_FOLDER)
        else prefs[Keys.LOCAL_FOLDER] = folder
    }
}
