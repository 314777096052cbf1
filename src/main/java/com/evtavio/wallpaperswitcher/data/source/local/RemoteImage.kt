package com.evtavio.wallpaperswitcher.data.source.local

import com.evtavio.wallpaperswitcher.data.optTextOrNull
import java.time.Instant
import java.time.format.DateTimeParseException
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** One image row in a server manifest page. */
data class RemoteImage(
    val sha1: String,
    val name: String,
    val width: Int,
    val height: Int,
    val bytes: Long,
    val mtime: Instant?,
    val takenAt: Instant?,
    val urlPath: String,
    /** Optional caption; null when the server sends none. */
    val description: String? = null,
) {
    /** Cache filename keyed on the server's content hash. */
    val fileName: String
        get() {
            val ext = name.substringAfterLast('.', "").lowercase()
            val safeExt = if (ext in SUPPORTED_EXTENSIONS) ext else "jpg"
            return "$sha1.$safeExt"
        }

    companion object {
        /** Extensions kept as-is in the cache filename; any other extension
         *  is replaced by .jpg. */
        private val SUPPORTED_EXTENSIONS = setOf("jpg", "jpeg", "png", "bmp")

        /** Parses one image object; returns null when the row is unusable
         *  (no hash or no URL). */
        fun parse(item: JSONObject): RemoteImage? {
            val sha1 = item.optString("sha1").takeIf { it.isNotBlank() } ?: return null
            val url = item.optString("url").takeIf { it.isNotBlank() } ?: return null
            return RemoteImage(
                sha1 = sha1,
                name = item.optTextOrNull("name") ?: "$sha1.jpg",
                width = item.optInt("width"),
                height = item.optInt("height"),
                bytes = item.optLong("bytes"),
                mtime = parseInstant(item.optTextOrNull("mtime")),
                takenAt = parseInstant(item.optTextOrNull("taken_at")),
                urlPath = url,
                description = item.optTextOrNull("description"),
            )
        }

        /** Parses one manifest page; unusable rows are skipped. */
        fun parsePage(payload: JSONObject): ManifestPage {
            val items = payload.optJSONArray("items") ?: JSONArray()
            val parsed = buildList {
                for (i in 0 until items.length()) {
                    parse(items.optJSONObject(i) ?: continue)?.let(::add)
                }
            }
            return ManifestPage(
                items = parsed,
                total = payload.optInt("total", parsed.size),
                nextOffset = if (payload.isNull("next_offset")) null
                else payload.optInt("next_offset"),
            )
        }

        /** Parses the server's health response; folders without a name are
         *  skipped. */
        fun parseHealth(payload: JSONObject): SourceHealth {
            val folders = payload.optJSONArray("folders")
            return SourceHealth(
                imagesTotal = payload.optInt("images_total"),
                folders = buildList {
                    if (folders != null) {
                        for (i in 0 until folders.length()) {
                            folders.optJSONObject(i)?.optTextOrNull("name")?.let(::add)
                        }
                    }
                },
                scanning = payload.optBoolean("scanning", false),
                version = payload.optTextOrNull("version"),
            )
        }

        /** Parses an ISO-8601 instant; null when missing, blank or malformed. */
        private fun parseInstant(value: String?): Instant? {
            if (value.isNullOrBlank()) return null
            return try {
                Instant.parse(value)
            } catch (e: DateTimeParseException) {
                null
            } catch (e: JSONException) {
                null
            }
        }
    }
}
