/*
 * Binds a view model and a Uri; each call reads the document again.
 */
package com.evtavio.wallpaperswitcher.ui.dashboard

import android.app.Application
import android.net.Uri

import com.evtavio.wallpaperswitcher.data.settings.SnapshotDocuments

/**
 * Read a JSON configuration from a SAF document.
 * Returns the document text.
 */
internal class ConfigurationReader(
    private val model: DashboardViewModel,
    private val uri: Uri,
) {
    /**
     * Uses the model's Application as context and returns SnapshotDocuments.read's result
     * unchanged, null included.
     */
    suspend operator fun invoke(): String? =
        SnapshotDocuments.read(model.getApplication<Application>(), uri)
}
