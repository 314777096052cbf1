/*
 * Reports whether do-not-disturb filtering is on, treating any filter except allow-all as active.
 */
package com.evtavio.wallpaperswitcher.ui.status

import android.app.NotificationManager
import android.content.Context
import android.util.Log

/**
 * Le mode « ne pas déranger » est considéré actif dès que le filtre
 * d'interruptions système n'est plus `INTERRUPTION_FILTER_ALL`.
 */
object DndState {
    /**
     * Returns false if the service is missing or the read throws.
     */
    fun isActive(context: Context): Boolean =
        try {
            // If the service is null, let is skipped and the comparison with true gives false.
            context.getSystemService(NotificationManager::class.java)?.let {
                it.currentInterruptionFilter != NotificationManager.INTERRUPTION_FILTER_ALL
            } == true
        } catch (e: Exception) {
            // Lecture indisponible : on considère « non actif ».
            Log.w(TAG, "état « ne pas déranger » illisible", e)
            false
        }

    private const val TAG = "WallpaperSwitcher"
}
