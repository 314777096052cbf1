/*
 * Fetches a batch of random Unsplash photos and downloads the chosen one. discover calls the
 * random-photo endpoint with the access key, turns HTTP failures into IOException and passes the
 * body to UnsplashParser. download writes a candidate's URL to a file and then pings its tracking
 * URL. Both run their blocking OkHttp calls on the IO dispatcher and share one client, by default
 * built with the timeouts in defaultClient.
 */
package com.evtavio.wallpaperswitcher.data.source.unsplash

import android.util.Log
import com.evtavio.wallpaperswitcher.data.source.HttpDownloads
import com.evtavio.wallpaperswitcher.data.source.RemoteCandidate
import com.evtavio.wallpaperswitcher.data.source.RemoteSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

class UnsplashSource(
    private val accessKey: String,
    private val query: String = "",
    private val orientation: String = "portrait",
    private val targetWidth: Int = 1440,
    private val client: OkHttpClient = defaultClient(),
) : RemoteSource {
    override val id: String = UnsplashParser.SOURCE_ID

    override suspend fun discover(): List<RemoteCandidate> = withContext(Dispatchers.IO) {
        val url = "https://api.unsplash.com/photos/random".toHttpUrl().newBuilder()
            .addQueryParameter("count", BATCH_SIZE.toString())
            .addQueryParameter("orientation", orientation)
            .addQueryParameter("content_filter", "high")
            .apply { if (query.isNotBlank()) addQueryParameter("query", query) }
            .build()
        val request = Request.Builder()
            .url(url)
            .header("Authorization", "Client-ID $accessKey")
            .header("Accept-Version", "v1")
            .build()
        client.newCall(request).execute().use { response ->
            val remaining = response.header("X-Ratelimit-Remaining") ?: "?"
            Log.i(TAG, "Unsplash : lot de candidats demandé (quota restant : $remaining)")
            // Auth rejections and rate limiting get their own messages. Any other non-2xx code
            // falls through to the generic error below, so only a successful body reaches the
            // parser.
            if (response.code == 401 || response.code == 403) {
                throw IOException("clé Unsplash refusée (HTTP ${response.code})")
            }
            if (response.code == 429) throw IOException("quota Unsplash atteint, nouvelle tentative plus tard")
            if (!response.isSuccessful) throw IOException("Unsplash a répondu HTTP ${response.code}")
            UnsplashParser.parseRandom(JSONArray(response.body.string()), targetWidth)
        }
    }

    override suspend fun download(candidate: RemoteCandidate, target: File): Long =
        withContext(Dispatchers.IO) {
            val bytes = HttpDownloads.download(client, candidate.downloadUrl, target)
            // The tracking request is sent only after the file download returns, so a download
            // that throws never triggers it.
            candidate.trackingUrl?.let {
                HttpDownloads.fireAndForget(client, it, mapOf("Authorization" to "Client-ID $accessKey"))
            }
            bytes
        }

    companion object {
        const val TAG = "WallpaperSwitcher"
        private const val BATCH_SIZE = 10
        fun defaultClient(): OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(45, TimeUnit.SECONDS)
            .build()
    }
}
