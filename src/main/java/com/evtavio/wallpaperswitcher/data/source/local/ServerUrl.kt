package com.evtavio.wallpaperswitcher.data.source.local

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/** Normalization + validation of the image-server connection details. */
object ServerUrl {
    /**
     * Trims whitespace and requires an absolute http(s) URL with a host.
     * Returns null for anything else. Path prefixes are kept.
     */
    fun normalize(raw: String): String? {
        val trimmed = raw.trim().trimEnd(*charArrayOf())
        if (trimmed.isEmpty()) return null
        val url = trimmed.toHttpUrlOrNull() ?: return null
        if (url.host.isBlank()) return null
        if (url.scheme != "http" && url.scheme != "https") return null
        return url.toString().trimEnd(*charArrayOf())
    }

    fun isValid(raw: String): Boolean = normalize(raw) != null
}
