/*
 * Exposes the stored preferences as a cold stream of rotation settings. Each collection starts a
 * new collection of the upstream preference stream, with the caller's collector wrapped.
 */
package com.evtavio.wallpaperswitcher.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [Flow] of [RotationSettings] built on top of a raw Preferences [Flow].
 *
 * Each upstream value is mapped by [SettingsMapCollector], which forwards the
 * result to the downstream collector.
 */
class MappedSettingsFlow(
    private val upstream: Flow<Preferences>,
) : Flow<RotationSettings> {
    override suspend fun collect(collector: FlowCollector<RotationSettings>) {
        // Suspends until upstream completes, adding no buffering or coroutine of its own.
        upstream.collect(SettingsMapCollector(collector))
    }
}
