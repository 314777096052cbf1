/*
 * Talks to a local HTTP server for its status, paged image lists and image files, sending the
 * Bearer token on every request. health and manifest both go through getJson, which copies the
 * shared client with a short read timeout and turns 401 and other non-2xx replies into
 * IOException. health catches those errors and returns a Failure value, while manifest lets them
 * reach the caller. Downloads use the shared client with its longer timeouts, and all network work
 * runs on Dispatchers.IO.
 */
package com.evtavio.wallpaperswitcher.data.source.local

import android.util.Log
import com.evtavio.wallpaperswitcher.data.source.HttpDownloads
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Lit le serveur local : état (`/health`), pages du manifeste (`/manifest`)
 * et téléchargement des images, toujours avec le jeton en en-tête Bearer.
 */
class LocalFolderSource(
    private val baseUrl: String,
    private val token: String,
    private val client: OkHttpClient = defaultClient(),
) {
    /** URL de base sans barres obliques finales, point de départ de toutes les URL. */
    private val base = baseUrl.trimEnd('/')

    /** Ne lève pas d'exception : les erreurs deviennent un [LocalSourceStatus.Failure]. */
    suspend fun health(): LocalSourceStatus = withContext(Dispatchers.IO) {
        // IOException covers transport errors and the HTTP statuses thrown by getJson; anything
        // else, such as a JSON parse error, falls to the second catch and is logged.
        try {
            val json = getJson("$base/health", timeoutSeconds = HEALTH_TIMEOUT_SECONDS)
            LocalSourceStatus.Ok(RemoteImage.parseHealth(json))
        } catch (e: IOException) {
            // Some IOExceptions have a null message, so a fixed reason is used instead.
            LocalSourceStatus.Failure(e.message ?: "serveur injoignable")
        } catch (e: Exception) {
            Log.w(TAG, "réponse /health illisible", e)
            LocalSourceStatus.Failure("réponse illisible du serveur")
        }
    }

    /**
     * Unlike health, this throws IOException for an invalid base URL or an HTTP error, so callers
     * must catch it.
     */
    suspend fun manifest(
        folder: String?,
        limit: Int = DEFAULT_PAGE_SIZE,
        offset: Int = 0,
        order: String = "random",
    ): ManifestPage =
        withContext(Dispatchers.IO) {
            val url = ManifestUrl.build(
                base = base,
                folder = folder,
                limit = limit,
                offset = offset,
                order = order,
            ) ?: throw IOException("URL de serveur invalide : $baseUrl")
            // The manifest call reuses the 8-second read timeout rather than the 60-second
            // download one.
            RemoteImage.parsePage(getJson(url, timeoutSeconds = HEALTH_TIMEOUT_SECONDS))
        }

    /** Télécharge l'image dans [target] et renvoie le nombre d'octets écrits, contrôlés par sha1. */
    suspend fun download(image: RemoteImage, target: File): Long =
        withContext(Dispatchers.IO) {
            // No separator is added, so a urlPath such as "/img/a.jpg" gives base + "/img/a.jpg".
            HttpDownloads.download(
                client = client,
                url = "$base${image.urlPath}",
                target = target,
                headers = mapOf("Authorization" to "Bearer $token"),
                expectedSha1 = image.sha1,
            )
        }

    private fun getJson(url: String, timeoutSeconds: Long): JSONObject {
        val request = Request.Builder()
            .url(url)
            .header("Authorization", "Bearer $token")
            .header("Accept", "application/json")
            .build()
        // newBuilder shares the client's connection pool and settings, and overrides only the read
        // timeout for this call.
        val perCall = client.newBuilder()
            .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .build()
        // use closes the response even when one of the checks below throws.
        perCall.newCall(request).execute().use { response ->
            if (response.code == 401) {
                throw IOException("jeton refusé par le serveur (401)")
            }
            if (!response.isSuccessful) {
                throw IOException("le serveur a répondu HTTP ${response.code}")
            }
            // Invalid JSON throws JSONException, which health reports as an unreadable reply.
            return JSONObject(response.body.string())
        }
    }

    companion object {
        const val TAG = "WallpaperSwitcher"

        private const val HEALTH_TIMEOUT_SECONDS = 8L

        /** Le readTimeout s'applique à chaque lecture. */
        private const val DOWNLOAD_TIMEOUT_SECONDS = 60L

        private const val COPY_BUFFER_BYTES = 64 * 1024

        /** Montant demandé quand l'appelant ne précise rien. */
        private const val DEFAULT_PAGE_SIZE = 60

        /**
         * callTimeout is 60 + 15 = 75 s and bounds the whole call, connect and all reads together,
         * while readTimeout limits each single read.
         */
        fun defaultClient(): OkHttpClient =
            OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(DOWNLOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .callTimeout(DOWNLOAD_TIMEOUT_SECONDS + 15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build()
    }
}
