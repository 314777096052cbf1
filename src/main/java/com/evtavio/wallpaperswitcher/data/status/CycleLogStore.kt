/*
 * Keeps a bounded, newest-first history of cycle reports as one JSON string in a preferences
 * DataStore, decoding it on every read and rewriting it whole on each record.
 */
package com.evtavio.wallpaperswitcher.data.status

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class CycleLogStore(private val store: DataStore<Preferences>) {

    val reports: Flow<List<CycleReport>> = store.data.map { prefs ->
        CycleLogCodec.decode(prefs[Keys.LOG].orEmpty())
    }

    suspend fun record(report: CycleReport) {
        // Read, prepend and trim happen in one edit transaction, so concurrent records don't
        // overwrite each other; with 20 stored, a new report pushes out the oldest.
        store.edit { prefs ->
            val current = CycleLogCodec.decode(prefs[Keys.LOG].orEmpty())
            // Newest report first, keeping at most MAX_REPORTS entries.
            prefs[Keys.LOG] = CycleLogCodec.encode((listOf(report) + current).take(MAX_REPORTS))
        }
    }

    suspend fun clear() {
        store.edit { it.remove(Keys.LOG) }
    }

    companion object {
        const val MAX_REPORTS = 20

        private object Keys {
            val LOG = stringPreferencesKey("cycle_log")
        }
    }
}
