/*
 * Streams an HTTP response into a file with OkHttp, copying it in fixed-size chunks while counting
 * bytes and, when an expected hash is given, feeding the same chunks to SHA-1. download builds the
 * request and rejects a failing status or an explicit non-image Content-Type before touching the
 * file. After writing, it deletes the file if it is empty or its digest differs. fireAndForget
 * sends a GET with a call timeout and discards both the response and any exception.
 */
package com.evtavio.wallpaperswitcher.data.source

import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Téléchargement HTTP commun à toutes les sources : flux vers fichier, taille
 * vérifiée, empreinte SHA-1 vérifiée quand elle existe.
 */
object HttpDownloads {

    private const val COPY_BUFFER_BYTES = 64 * 1024

    /**
     * Télécharge [url] vers [target]. Échoue si la réponse n'est pas une image ; supprime le
     * fichier et échoue si le fichier est vide ou si l'empreinte [expectedSha1] ne correspond pas.
     *
     * @param acceptImage refuser un Content-Type explicite qui ne commence pas par "image/".
     */
    fun download(
        client: OkHttpClient,
        url: String,
        target: File,
        headers: Map<String, String> = emptyMap(),
        expectedSha1: String? = null,
        userAgent: String? = null,
        acceptImage: Boolean = true,
    ): Long {
        val request = Request.Builder().url(url).apply {
            headers.forEach { (name, value) -> header(name, value) }
            // Set after the map, so this replaces any User-Agent entry passed in headers.
            if (userAgent != null) header("User-Agent", userAgent)
        }.build()

        // use closes the response on every path, including each throw below.
        return client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw IOException("téléchargement refusé (HTTP ${response.code})")
            }
            val contentType = response.header("Content-Type").orEmpty()
            // A missing or blank Content-Type passes, "image/png" passes, and "text/html" fails;
            // the prefix check is case-sensitive.
            if (acceptImage && contentType.isNotBlank() && !contentType.startsWith("image/")) {
                throw IOException("contenu inattendu ($contentType)")
            }
            target.parentFile?.mkdirs()
            // Null when no hash is expected, which skips hashing in the loop and the check after
            // it.
            val sha1 = expectedSha1?.let { MessageDigest.getInstance("SHA-1") }
            var bytes = 0L
            val buffer = ByteArray(COPY_BUFFER_BYTES)
            response.body.byteStream().use { input ->
                target.outputStream().use { output ->
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        sha1?.update(buffer, 0, read)
                        output.write(buffer, 0, read)
                        bytes += read
                    }
                }
            }
            // Checked after both streams are closed, so the empty file can be deleted.
            if (bytes <= 0L) {
                target.delete()
                throw IOException("fichier vide")
            }
            if (sha1 != null) {
                // Each byte becomes two lowercase hex digits (20 bytes give 40 characters); the
                // comparison ignores case, so an uppercase expected hash still matches.
                val digest = sha1.digest().joinToString("") { "%02x".format(it) }
                if (!digest.equals(expectedSha1, ignoreCase = true)) {
                    target.delete()
                    throw IOException("empreinte inattendue (reçu $digest)")
                }
            }
            bytes
        }
    }

    /**
     * GET inconditionnel dont la réponse est ignorée ; tout échec est ignoré
     * (jamais bloquant, jamais remonté).
     */
    fun fireAndForget(
        client: OkHttpClient,
        url: String,
        headers: Map<String, String> = emptyMap(),
    ) {
        runCatching {
            val request = Request.Builder().url(url).apply {
                get()
                headers.forEach { (name, value) -> header(name, value) }
            }.build()
            // The derived client applies the 10-second limit to this call only and leaves the
            // caller's client unchanged; close releases the response.
            client.newBuilder()
                .callTimeout(10, TimeUnit.SECONDS)
                .build()
                .newCall(request)
                .execute()
                .close()
        }
    }
}
