/*
 * Reads Reddit's public JSON listing of the chosen subreddits and keeps the posts that link to an
 * image. download writes a candidate's URL to a file. Both run their blocking OkHttp calls on the
 * IO dispatcher with the shared client.
 */
package com.evtavio.wallpaperswitcher.data.source.reddit

import android.util.Log
import com.evtavio.wallpaperswitcher.data.optTextOrNull
import com.evtavio.wallpaperswitcher.data.source.HttpDownloads
import com.evtavio.wallpaperswitcher.data.source.RemoteCandidate
import com.evtavio.wallpaperswitcher.data.source.RemoteSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.File
import java.io.IOException

class RedditSource(
    private val subreddits: List<String>,
    private val sort: String,
    private val window: String,
    private val client: OkHttpClient,
) : RemoteSource {
    override val id: String = SOURCE_ID

    override suspend fun discover(): List<RemoteCandidate> = withContext(Dispatchers.IO) {
        val url = "https://www.reddit.com/r/${subreddits.joinToString("+")}/$sort.json".toHttpUrl()
            .newBuilder()
            .addQueryParameter("limit", BATCH_SIZE.toString())
            .apply { if (window.isNotBlank()) addQueryParameter("t", window) }
            .build()
        val request = Request.Builder().url(url).header("User-Agent", USER_AGENT).build()
        client.newCall(request).execute().use { response ->
            Log.i(TAG, "Reddit : liste « $sort » demandée pour ${subreddits.size} subreddit(s)")
            if (!response.isSuccessful) throw IOException("Reddit a répondu HTTP ${response.code}")
            parseListing(JSONObject(response.body.string()))
        }
    }

    override suspend fun download(candidate: RemoteCandidate, target: File): Long =
        withContext(Dispatchers.IO) { HttpDownloads.download(client, candidate.downloadUrl, target, userAgent = USER_AGENT) }

    private fun parseListing(payload: JSONObject): List<RemoteCandidate> = buildList {
        val children = payload.optJSONObject("data")?.optJSONArray("children") ?: return@buildList
        for (index in 0 until children.length()) {
            val post = children.optJSONObject(index)?.optJSONObject("data") ?: continue
            val id = post.optTextOrNull("id") ?: continue
            val imageUrl = post.optTextOrNull("url") ?: continue
            val extension = IMAGE_EXTENSIONS.firstOrNull { imageUrl.substringBefore('?').endsWith(".$it") } ?: continue
            if (post.optBoolean("over_18")) continue
            val source = post.optJSONObject("preview")?.optJSONArray("images")
                ?.optJSONObject(0)?.optJSONObject("source")
            add(
                RemoteCandidate(
                    sourceId = SOURCE_ID,
                    remoteId = "$SOURCE_ID:$id",
                    downloadUrl = imageUrl,
                    fileName = "reddit-$id.$extension",
                    width = source?.optInt("width") ?: 0,
                    height = source?.optInt("height") ?: 0,
                    author = post.optTextOrNull("author"),
                    description = post.optTextOrNull("title"),
                    permalink = post.optTextOrNull("permalink")?.let { "https://www.reddit.com$it" },
                ),
            )
        }
    }

    companion object {
        const val SOURCE_ID = "reddit"
        private const val TAG = "WallpaperSwitcher"
        private const val BATCH_SIZE = 25
        private const val USER_AGENT = "android:com.evtavio.wallpaperswitcher"
        private val IMAGE_EXTENSIONS = listOf("jpg", "jpeg", "png", "webp")
    }
}
