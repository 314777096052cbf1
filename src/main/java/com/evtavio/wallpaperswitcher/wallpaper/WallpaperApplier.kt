/*
 * Turns an image origin into the device wallpaper. apply checks support and permission on the IO
 * dispatcher. applyNow decodes through BitmapLoader, prepare crops and scales, encodeJpeg
 * compresses, and write hands the bytes to WallpaperManager. Every failure becomes an
 * ApplyResult.Failure through failed, which also logs it. applyNow owns the bitmaps and recycles
 * them once the result is known.
 */
package com.evtavio.wallpaperswitcher.wallpaper

import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.util.Log

import com.evtavio.wallpaperswitcher.domain.image.ImageFit
import com.evtavio.wallpaperswitcher.domain.image.TargetSize
import com.evtavio.wallpaperswitcher.domain.wallpaper.WallpaperTarget

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Applique une image comme fond d'écran via [WallpaperManager] : décodage, recadrage,
 * encodage JPEG puis écriture via `setStream(stream, visibleCrop = null,
 * allowBackup = true, which)` dans un seul appel.
 */
class WallpaperApplier(
    private val context: Context,
) {
    /**
     * Obtained once from the constructor's context and shared by all calls.
     */
    private val wallpaperManager: WallpaperManager =
        WallpaperManager.getInstance(context)

    /** Le système déclare-t-il supporter les fonds d'écran ? */
    fun isSupported(): Boolean = wallpaperManager.isWallpaperSupported

    /** Le processus a-t-il le droit d'écrire le fond d'écran ? */
    fun isAllowed(): Boolean = wallpaperManager.isSetWallpaperAllowed

    /**
     * Charge l'image depuis [origin], la recadre sur [display], l'encode en JPEG puis l'écrit
     * sur [target]. Tout le travail bitmap s'exécute sur [Dispatchers.IO].
     */
    suspend fun apply(
        origin: ImageOrigin,
        target: WallpaperTarget,
        display: TargetSize,
        verticalBias: Float = DEFAULT_VERTICAL_BIAS,
        jpegQuality: Int = DEFAULT_JPEG_QUALITY,
    ): ApplyResult =
        withContext(Dispatchers.IO) {
            // These checks run before any decoding, so an unsupported or forbidden device costs no
            // bitmap memory.
            if (!isSupported()) {
                return@withContext failed(
                    ApplyResult.Reason.UNSUPPORTED,
                    "l'appareil ne gère pas les fonds d'écran",
                )
            }
            if (!isAllowed()) {
                return@withContext failed(
                    ApplyResult.Reason.NOT_ALLOWED,
                    "écriture interdite par le système",
                )
            }
            applyNow(origin, target, display, verticalBias, jpegQuality)
        }

    /** Chemin synchrone (déjà sur un thread IO). */
    private fun applyNow(
        origin: ImageOrigin,
        target: WallpaperTarget,
        display: TargetSize,
        verticalBias: Float,
        jpegQuality: Int,
    ): ApplyResult {
        // Decodes subsampled for the display size; a null from the loader covers both a missing
        // and an unreadable image.
        val source = BitmapLoader.decode(context, origin, display)
            ?: return failed(ApplyResult.Reason.DECODE_FAILED, "image introuvable ou illisible")
        var prepared: Bitmap? = null
        return try {
            val bitmap = prepare(source, display, verticalBias)
            // prepare may return source itself, so prepared is set only for a distinct bitmap that
            // finally must free separately.
            if (bitmap !== source) prepared = bitmap
            val jpeg = encodeJpeg(bitmap, jpegQuality)
                ?: return failed(ApplyResult.Reason.ENCODE_FAILED, "encodage JPEG impossible")
            // The reported size is that of the prepared bitmap, so it equals the display size.
            write(jpeg, target, bitmap.width, bitmap.height)
        } catch (e: OutOfMemoryError) {
            Log.w(TAG, "mémoire insuffisante pendant le traitement de l'image", e)
            // Out of memory while cropping or scaling is reported as DECODE_FAILED, which
            // isRetryable treats as retryable.
            failed(ApplyResult.Reason.DECODE_FAILED, "mémoire insuffisante")
        } finally {
            // Libère le bitmap préparé (s'il diffère de la source), puis la source.
            prepared?.recycle()
            // This runs only after the JPEG bytes have been written, so freeing the bitmaps here
            // cannot change the result.
            if (!source.isRecycled) source.recycle()
        }
    }

    /** Recadre [source] sur le ratio d'écran puis l'étire aux dimensions exactes de l'écran. */
    private fun prepare(
        source: Bitmap,
        display: TargetSize,
        verticalBias: Float,
    ): Bitmap {
        // Asks ImageFit for a rectangle of source matching the display's proportions, with
        // verticalBias passed through for its vertical placement.
        val rect = ImageFit.centerCrop(
            source.width,
            source.height,
            display.width,
            display.height,
            verticalBias,
        )
        // A rectangle covering the whole source reuses it instead of copying.
        val cropped =
            if (rect.left == 0 && rect.top == 0 &&
                rect.width == source.width && rect.height == source.height
            ) {
                source
            } else {
                Bitmap.createBitmap(source, rect.left, rect.top, rect.width, rect.height)
            }
        if (cropped.width == display.width && cropped.height == display.height) return cropped
        // Example: a 1080x2400 crop for a 1440x3200 display is filtered up to exactly 1440x3200.
        val scaled = Bitmap.createScaledBitmap(cropped, display.width, display.height, true)
        // The intermediate crop is freed once scaled, but the source never is, because applyNow
        // still owns it.
        if (scaled !== cropped && cropped !== source) cropped.recycle()
        return scaled
    }

    private fun encodeJpeg(
        bitmap: Bitmap,
        quality: Int,
    ): ByteArray? =
        try {
            // Capacité initiale : un huitième du nombre de pixels, au moins MIN_JPEG_BUFFER_BYTES.
            val initialCapacity = (bitmap.width * bitmap.height / 8).coerceAtLeast(MIN_JPEG_BUFFER_BYTES)
            // For a 1080x2400 bitmap, 2,592,000 pixels / 8 gives 324,000 bytes, below the floor,
            // so the buffer starts at 524,288 bytes.
            ByteArrayOutputStream(initialCapacity).use { out ->
                val ok = bitmap.compress(
                    Bitmap.CompressFormat.JPEG,
                    quality.coerceIn(60, 100),
                    out,
                )
                // Quality is clamped to 60..100, so the default 92 passes unchanged while 40
                // becomes 60. A false return from compress yields null, and the caller reports
                // ENCODE_FAILED.
                if (ok) out.toByteArray() else null
            }
        } catch (e: OutOfMemoryError) {
            Log.w(TAG, "mémoire insuffisante pendant l'encodage JPEG", e)
            null
        }

    private fun write(
        jpeg: ByteArray,
        target: WallpaperTarget,
        width: Int,
        height: Int,
    ): ApplyResult {
        // BOTH combines the two flags, so a single setStream call writes the home and lock
        // screens.
        val flags = when (target) {
            WallpaperTarget.HOME -> WallpaperManager.FLAG_SYSTEM
            WallpaperTarget.LOCK -> WallpaperManager.FLAG_LOCK
            WallpaperTarget.BOTH ->
                WallpaperManager.FLAG_SYSTEM or WallpaperManager.FLAG_LOCK
        }
        return try {
            ByteArrayInputStream(jpeg).use { input ->
                // visibleCrop = null : le recadrage est déjà fait en amont.
                wallpaperManager.setStream(input, null, true, flags)
            }
            // Relit les id écrits pour le diagnostic.
            val homeId = wallpaperManager.getWallpaperId(WallpaperManager.FLAG_SYSTEM)
            // Both ids are read whatever the target, for the log line below.
            val lockId = wallpaperManager.getWallpaperId(WallpaperManager.FLAG_LOCK)
            val kb = jpeg.size / 1024
            Log.i(
                TAG,
                "fond d'écran appliqué : ${width}x$height, cible=$target, $kb Ko " +
                    "(ids écrits : accueil=$homeId, verrouillage=$lockId)",
            )
            // Un id de verrouillage nul après écriture signale un écran de verrouillage non géré.
            if (target == WallpaperTarget.LOCK && lockId <= 0) {
                // Only a LOCK-only target is checked. A non-positive lock id after writing is
                // reported as LOCK_NOT_SUPPORTED even though setStream did not throw.
                return failed(
                    ApplyResult.Reason.LOCK_NOT_SUPPORTED,
                    "après écriture, l'id du fond de verrouillage reste $lockId",
                )
            }
            ApplyResult.Success(width, height, target)
        } catch (e: IOException) {
            failed(ApplyResult.Reason.WRITE_FAILED, e.message)
        } catch (e: SecurityException) {
            // A SecurityException from the manager maps to NOT_ALLOWED, the same reason the
            // upfront permission check uses.
            failed(ApplyResult.Reason.NOT_ALLOWED, e.message)
        } catch (e: IllegalArgumentException) {
            failed(ApplyResult.Reason.WRITE_FAILED, e.message)
        }
    }

    /**
     * Logs the reason with its detail, or placeholder text when detail is null, then builds the
     * Failure.
     */
    private fun failed(
        reason: ApplyResult.Reason,
        detail: String?,
    ): ApplyResult.Failure {
        Log.w(TAG, "échec de l'application du fond d'écran : $reason (${detail ?: "sans détail"})")
        return ApplyResult.Failure(reason, detail)
    }

    companion object {
        const val TAG = "WallpaperSwitcher"

        /** Capacité minimale du tampon d'encodage JPEG. */
        private const val MIN_JPEG_BUFFER_BYTES = 512 * 1024

        /** Biais vertical par défaut du recadrage. */
        const val DEFAULT_VERTICAL_BIAS = 0.5f

        /**
         * Stays within the 60..100 range that encodeJpeg enforces.
         */
        const val DEFAULT_JPEG_QUALITY = 92
    }
}
