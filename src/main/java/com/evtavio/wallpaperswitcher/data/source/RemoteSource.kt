package com.evtavio.wallpaperswitcher.data.source

import java.io.File

/**
 * Une source de fonds distants.
 */
interface RemoteSource {
    /** Identifiant de la source. */
    val id: String

    /** Découvre des candidats. */
    suspend fun discover(): List<RemoteCandidate>

    /**
     * Télécharge le candidat vers [target]. Retourne la taille en octets.
     */
    suspend fun download(candidate: RemoteCandidate, target: File): Long
}
