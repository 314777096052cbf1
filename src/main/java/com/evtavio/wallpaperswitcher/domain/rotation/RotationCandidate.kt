package com.evtavio.wallpaperswitcher.domain.rotation

/** A source-agnostic pick candidate: which source yielded it, the source's
 * stable id, and the local file holding the bytes to set. [description] is the
 * provider-supplied caption; null when the source has none. */
data class RotationCandidate(
    val sourceId: String,
    val remoteId: String,
    val localPath: String,
    val width: Int,
    val height: Int,
    val description: String? = null,
)
