/*
 * Computes the pixel size a wallpaper image should be written at. current reads the launcher's
 * desired minimum width and height from WallpaperManager, measures the screen through screenSize,
 * and passes all four numbers to ImageFit.writeSize, logging the result. screenSize uses the
 * maximum window bounds on API 30 and later and the real display metrics before that. It falls
 * back to the resource display metrics when no WindowManager service is returned.
 */
package com.evtavio.wallpaperswitcher.wallpaper

import android.app.WallpaperManager
import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import com.evtavio.wallpaperswitcher.domain.image.ImageFit
import com.evtavio.wallpaperswitcher.domain.image.TargetSize

/**
 * Taille cible d'un écrit de fond d'écran, déduite de la taille demandée par le launcher et des
 * dimensions de l'écran.
 */
object WallpaperSize {
    private const val TAG = "WallpaperSwitcher"

    /**
     * Taille d'écriture calculée par `ImageFit.writeSize` à partir des dimensions minimales
     * demandées par `WallpaperManager` et de la taille de l'écran.
     */
    fun current(context: Context): TargetSize {
        val screen = screenSize(context)
        val wallpaperManager = WallpaperManager.getInstance(context)
        // The desired width and height go to ImageFit.writeSize unchanged, even when the launcher
        // has set none.
        val desiredWidth = wallpaperManager.desiredMinimumWidth
        val desiredHeight = wallpaperManager.desiredMinimumHeight
        return ImageFit.writeSize(desiredWidth, desiredHeight, screen.width, screen.height)
            .also {
                Log.i(
                    TAG,
                    "taille d'écriture : $it (écran $screen, demandé ${desiredWidth}x$desiredHeight)",
                )
            }
    }

    private fun screenSize(context: Context): TargetSize {
        val windowManager =
            context.getSystemService(WindowManager::class.java) ?: return fallback(context)

        // Both branches measure the whole display rather than the app's current window, so a
        // split-screen or resized window does not shrink the result.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val bounds = windowManager.maximumWindowMetrics.bounds
            TargetSize(bounds.width(), bounds.height())
        } else {
            @Suppress("DEPRECATION")
            DisplayMetrics().also { windowManager.defaultDisplay.getRealMetrics(it) }
                .let { TargetSize(it.widthPixels, it.heightPixels) }
        }
    }

    /**
     * Used only when getSystemService returns null; these metrics come from the context's
     * resources, not directly from the display.
     */
    private fun fallback(context: Context): TargetSize {
        val m = context.resources.displayMetrics
        return TargetSize(m.widthPixels, m.heightPixels)
    }
}
