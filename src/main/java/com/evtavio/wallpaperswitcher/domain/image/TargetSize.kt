package com.evtavio.wallpaperswitcher.domain.image

/** Pixel size an image is written at, computed by [ImageFit.writeSize]. */
data class TargetSize(val width: Int, val height: Int)
