package com.evtavio.wallpaperswitcher.data.source.local

/** Server-reported state of the image source. */
data class SourceHealth(
    val imagesTotal: Int,
    val folders: List<String>,
    val scanning: Boolean = false,
    val version: String? = null,
)
