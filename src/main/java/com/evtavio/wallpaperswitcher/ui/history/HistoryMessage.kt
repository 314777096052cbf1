/*
 * Sealed set of outcomes a single trigger can produce for the UI: applied with image size, failed
 * with a reason, or banned.
 */
package com.evtavio.wallpaperswitcher.ui.history

import com.evtavio.wallpaperswitcher.wallpaper.ApplyResult

/** Résultat d'un déclenchement, exprimé pour l'interface. */
sealed interface HistoryMessage {
    data class Applied(val width: Int, val height: Int, val description: String?) :
        HistoryMessage

    data class Failed(val reason: ApplyResult.Reason) : HistoryMessage

    data object Banned : HistoryMessage
}
