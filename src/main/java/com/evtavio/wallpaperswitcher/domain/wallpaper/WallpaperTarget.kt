/*
 * Enumerates wallpaper screen targets; includesHome and includesLock treat BOTH as covering each
 * single screen.
 */
package com.evtavio.wallpaperswitcher.domain.wallpaper

/**
 * Which screen(s) a wallpaper is applied to.
 */
enum class WallpaperTarget {
    HOME,
    LOCK,
    BOTH;

    val includesHome: Boolean get() = this == HOME || this == BOTH
    val includesLock: Boolean get() = this == LOCK || this == BOTH

    companion object {
        val DEFAULT = BOTH
    }
}
