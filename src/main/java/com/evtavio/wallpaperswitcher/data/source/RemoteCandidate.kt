package com.evtavio.wallpaperswitcher.data.source

/**
 * Candidat téléchargeable produit par une source. Les champs d'attribution sont nullables.
 */
data class RemoteCandidate(
    val sourceId: String,
    val remoteId: String,
    val downloadUrl: String,
    val fileName: String,
    val width: Int = 0,
    val height: Int = 0,
    val author: String? = null,
    val description: String? = null,
    val permalink: String? = null,
    val trackingUrl: String? = null,
)
