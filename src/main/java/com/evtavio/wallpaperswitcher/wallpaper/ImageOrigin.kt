package com.evtavio.wallpaperswitcher.wallpaper

import java.io.File

/** Origine d'une image à appliquer comme fond d'écran. */
sealed interface ImageOrigin {
    /** Ressource drawable packagée dans l'APK. */
    data class DrawableResource(
        val id: Int,
    ) : ImageOrigin

    /** Fichier image local. */
    data class LocalFile(
        val file: File,
    ) : ImageOrigin
}
