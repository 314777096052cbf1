/*
 * Builds the manifest URL with encoded query parameters.
 */
package com.evtavio.wallpaperswitcher.data.source.local

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Construit l'URL `/manifest` du serveur local avec `addQueryParameter` plutôt
 * qu'une interpolation `"$url?key=$value"`. Renvoie null si la base est invalide.
 */
object ManifestUrl {
    fun build(base: String, folder: String?, limit: Int, offset: Int, order: String): String? {
        val url = "$base/manifest".toHttpUrlOrNull() ?: return null
        return url.newBuilder()?.run {
            addQueryParameter("limit", limit.toString())
            addQueryParameter("offset", offset.toString())
            addQueryParameter("order", order)
            // A null, empty or whitespace-only folder adds no parameter, so all three give the
            // same URL.
            if (!folder.isNullOrBlank()) addQueryParameter("folder", folder)
            build().toString()
        }
    }
}
