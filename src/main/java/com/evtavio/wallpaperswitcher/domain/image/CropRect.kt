/*
 * Holds a crop as origin plus size; right and bottom are derived from them as exclusive edges.
 */
package com.evtavio.wallpaperswitcher.domain.image

/**
 * Crop rectangle in source-bitmap pixel coordinates. Produced by [ImageFit]
 * from the target (screen aspect) ratio.
 */
data class CropRect(val left: Int, val top: Int, val width: Int, val height: Int) {
    val right: Int get() = left + width
    val bottom: Int get() = top + height
}
