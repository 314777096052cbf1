/*
 * Binds a view model, target Uri and payload, so each invocation writes the same text to the same
 * document.
 */
package com.evtavio.wallpaperswitcher.ui.dashboard

import android.app.Application
import android.net.Uri

import com.evtavio.wallpaperswitcher.data.settings.SnapshotDocuments

/**
 * Write an already encoded configuration document to a SAF document.
 * Reports whether the write landed.
 */
internal class ConfigurationWriter(
    private val model: DashboardViewModel,
    private val uri: Uri,
    private val payload: String,
) {
    /**
     * The Boolean from SnapshotDocuments.write is returned as is.
     */
    suspend operator fun invoke(): Boolean =
        SnapshotDocuments.write(model.getApplication<Application>(), uri, payload)
}
