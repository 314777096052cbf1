/*
 * Turns the JSON array returned by the random-photo endpoint into download candidates. parseRandom
 * walks the array and hands each object to parseOne, which drops entries that lack an id or a raw
 * URL. withRenderOptions then appends sizing parameters to the raw URL so the image fits the
 * requested width.
 */
package com.evtavio.wallpaperswitcher.data.source.unsplash

import com.evtavio.wallpaperswitcher.data.optTextOrNull
import com.evtavio.wallpaperswitcher.data.source.RemoteCandidate
import org.json.JSONArray
import org.json.JSONObject

internal object UnsplashParser {
    const val SOURCE_ID = "unsplash"

    fun parseRandom(payload: JSONArray, targetWidth: Int): List<RemoteCandidate> = buildList {
        for (index in 0 until payload.length()) {
            // Non-object elements give null here and are skipped, as are items that parseOne
            // rejects, so the result can be shorter than the payload or empty.
            payload.optJSONObject(index)?.let { item ->
                parseOne(item, targetWidth)?.let(::add)
            }
        }
    }

    private fun parseOne(item: JSONObject, targetWidth: Int): RemoteCandidate? {
        val id = item.optString("id").takeIf { it.isNotBlank() } ?: return null
        val urls = item.optJSONObject("urls") ?: return null
        val rawUrl = urls.optString("raw").takeIf { it.isNotBlank() } ?: return null
        // Missing dimensions come back as 0 from optInt, so the item is kept rather than dropped.
        val width = item.optInt("width")
        val height = item.optInt("height")
        val user = item.optJSONObject("user")
        val credit = user?.optTextOrNull("name")
        // The alt description wins over the description when both are non-blank, and the chosen
        // text is trimmed.
        val description = listOf(item.optTextOrNull("alt_description"), item.optTextOrNull("description"))
            .firstOrNull { !it.isNullOrBlank() }
            ?.trim()
        val links = item.optJSONObject("links")
        val pageUrl = links?.optString("html")?.takeIf { it.isNotBlank() }
        // Unsplash expects this endpoint to be hit whenever a photo is actually downloaded.
        val trackingUrl = links?.optString("download_location")?.takeIf { it.isNotBlank() }

        return RemoteCandidate(
            sourceId = SOURCE_ID,
            remoteId = "$SOURCE_ID:$id",
            downloadUrl = rawUrl.withRenderOptions(targetWidth),
            fileName = "unsplash-$id.jpg",
            width = width,
            height = height,
            author = credit,
            description = description,
            permalink = pageUrl,
            trackingUrl = trackingUrl,
        )
    }

    private fun String.withRenderOptions(targetWidth: Int): String {
        // The width is clamped, so 3000 becomes 2560 and 320 becomes 640. A raw URL that already
        // has a query gets '&', which keeps its existing parameters.
        val safeWidth = targetWidth.coerceIn(640, 2560)
        val separator = if (contains('?')) '&' else '?'
        return "$this${separator}w=$safeWidth&q=90&fit=max&fm=jpg"
    }
}
