package com.evtavio.wallpaperswitcher.ui.history

/** État d'une entrée d'historique pour l'interface. */
data class HistoryItem(
    val remoteId: String,
    val sourceId: String,
    val description: String?,
    val author: String?,
    val permalink: String?,
    val appliedAtMillis: Long?,
    val width: Int,
    val height: Int,
    val bytes: Long,
)
