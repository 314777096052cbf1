/*
 * Models an apply outcome: success with the written size and target, or failure with a fixed
 * reason and optional detail.
 */
package com.evtavio.wallpaperswitcher.wallpaper

import com.evtavio.wallpaperswitcher.domain.wallpaper.WallpaperTarget

/** Résultat de l'application d'un fond d'écran. */
sealed interface ApplyResult {
    /**
     * width and height are the dimensions of the bitmap actually encoded and written.
     */
    data class Success(
        val width: Int,
        val height: Int,
        val target: WallpaperTarget,
    ) : ApplyResult

    data class Failure(
        val reason: Reason,
        val detail: String? = null,
    ) : ApplyResult

    /** Raisons d'échec normalisées, indépendantes des exceptions Android. */
    enum class Reason {
        UNSUPPORTED,
        NOT_ALLOWED,
        DECODE_FAILED,
        WRITE_FAILED,
        ENCODE_FAILED,
        LOCK_NOT_SUPPORTED,
        NO_CACHED_IMAGE,
    }
}
