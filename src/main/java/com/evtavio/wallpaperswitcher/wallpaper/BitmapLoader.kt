/*
 * Decodes an image from a packaged resource or a local file in two passes. A bounds-only pass
 * reads its size, then an ARGB_8888 decode uses a sample size that ImageFit computes from that
 * size and the target.
 */
package com.evtavio.wallpaperswitcher.wallpaper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.evtavio.wallpaperswitcher.domain.image.ImageFit
import com.evtavio.wallpaperswitcher.domain.image.TargetSize

/**
 * Décode une image source en bitmap, en la sous-échantillonnant (`inSampleSize`) pour tenir
 * dans la mémoire du processus.
 */
object BitmapLoader {
    /**
     * Décode [origin] sous-échantillonné pour [target] ; renvoie null si l'image est
     * introuvable ou illisible.
     */
    fun decode(
        context: Context,
        origin: ImageOrigin,
        target: TargetSize,
    ): Bitmap? {
        // With inJustDecodeBounds set, the call only fills outWidth and outHeight, so no pixel
        // memory is allocated and its return value is ignored.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        when (origin) {
            is ImageOrigin.DrawableResource ->
                BitmapFactory.decodeResource(context.resources, origin.id, bounds)
            is ImageOrigin.LocalFile ->
                BitmapFactory.decodeFile(origin.file.absolutePath, bounds)
        }
        val srcWidth = bounds.outWidth
        val srcHeight = bounds.outHeight
        // A missing or unreadable source leaves the bounds non-positive, so null is returned
        // before the full decode.
        if (srcWidth <= 0 || srcHeight <= 0) return null

        val options = BitmapFactory.Options().apply {
            inSampleSize = ImageFit.sampleSize(srcWidth, srcHeight, target.width, target.height)
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        return when (origin) {
            is ImageOrigin.DrawableResource ->
                BitmapFactory.decodeResource(context.resources, origin.id, options)
            is ImageOrigin.LocalFile ->
                BitmapFactory.decodeFile(origin.file.absolutePath, options)
        }
    }
}
