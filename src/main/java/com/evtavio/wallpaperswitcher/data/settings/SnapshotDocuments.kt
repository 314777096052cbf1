/*
 * Moves an export text to and from a document chosen by URI through the content resolver, in
 * UTF-8, logging failures instead of throwing them.
 */
package com.evtavio.wallpaperswitcher.data.settings

import android.content.Context
import android.net.Uri
import android.util.Log
import java.time.LocalDate

/**
 * Lecture et écriture du document de sauvegarde désigné par une URI.
 */
object SnapshotDocuments {

    const val MIME_TYPE = "application/json"

    fun suggestedFileName(date: LocalDate = LocalDate.now()): String = "wallpaper-switcher-$date.json"

    /** Vrai si l'écriture a abouti. */
    fun write(context: Context, uri: Uri, payload: String): Boolean = try {
        // Mode wt truncates an existing document so that a shorter payload leaves no old bytes
        // behind, and a null stream yields false.
        context.contentResolver.openOutputStream(uri, "wt")?.use { output ->
            output.bufferedWriter(Charsets.UTF_8).use { it.write(payload) }
            true
        } ?: false
    } catch (error: Exception) {
        Log.w(TAG, "écriture impossible dans « $uri »", error)
        false
    }

    fun read(context: Context, uri: Uri): String? = try {
        // Returns null when the provider gives no stream or when opening or reading throws.
        context.contentResolver.openInputStream(uri)?.use { input ->
            input.bufferedReader(Charsets.UTF_8).use { it.readText() }
        }
    } catch (error: Exception) {
        Log.w(TAG, "lecture impossible de « $uri »", error)
        null
    }

    private const val TAG = "WallpaperSwitcher"
}
