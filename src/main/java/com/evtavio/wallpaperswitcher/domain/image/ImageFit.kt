/*
 * Turns plain integer dimensions into three results: a power-of-two decode sample size, an
 * aspect-matching crop rectangle and a clamped output size. The three functions share no state and
 * can be called in any order. Each rejects non-positive sizes with require, which throws
 * IllegalArgumentException.
 */
package com.evtavio.wallpaperswitcher.domain.image

import kotlin.math.roundToInt
import kotlin.ranges.coerceIn

/**
 * Pure (deterministic, Android-free) image-fit math.
 */
object ImageFit {
    /** Upper bound for the power-of-two sample size returned by [sampleSize]. */
    const val MAX_SAMPLE_SIZE = 8

    /**
     * Largest power-of-two sample size P (2, 4, 8), capped at 8, such that decoding
     * [sourceWidth]×[sourceHeight] at 1/P still yields >= [targetWidth]×[targetHeight].
     * Returns 1 when no sampling is safe (source barely above target).
     */
    fun sampleSize(sourceWidth: Int, sourceHeight: Int, targetWidth: Int, targetHeight: Int): Int {
        require(sourceWidth > 0 && sourceHeight > 0) { "source size must be positive" }
        require(targetWidth > 0 && targetHeight > 0) { "target size must be positive" }
        // The loop doubles the candidate while both axes, floored by integer division, still reach
        // the target. Example: source 4320×7680 and target 1080×1920 pass at 2 and 4 but fail at 8
        // (540 < 1080), so the result is 4.
        var size = 1
        while (size * 2 <= MAX_SAMPLE_SIZE) {
            val next = size * 2
            if (sourceWidth / next >= targetWidth && sourceHeight / next >= targetHeight) {
                size = next
            } else {
                break
            }
        }
        return size
    }

    /**
     * Center-crop rectangle that gives [sourceWidth]×[sourceHeight] the aspect ratio
     * of [targetWidth]×[targetHeight] (no stretch): full width when the source is
     * relatively too tall, full height when too wide, the whole image when the
     * aspects already match. When cropping vertically, [verticalBias] picks which
     * band survives: 0 = top, 0.5 = center (default), 1 = bottom. The returned crop
     * is clamped to the source bounds.
     */
    fun centerCrop(
        sourceWidth: Int,
        sourceHeight: Int,
        targetWidth: Int,
        targetHeight: Int,
        verticalBias: Float = 0.5f,
    ): CropRect {
        require(sourceWidth > 0 && sourceHeight > 0) { "source size must be positive" }
        require(targetWidth > 0 && targetHeight > 0) { "target size must be positive" }
        // Out-of-range bias values are pinned to the top or the bottom band instead of being
        // rejected.
        val bias = verticalBias.coerceIn(0f, 1f)

        val targetRatio = targetWidth.toFloat() / targetHeight
        val sourceRatio = sourceWidth.toFloat() / sourceHeight
        // Exact float equality picks the no-crop branch; ratios that differ only slightly still
        // trim about a pixel.
        return when {
            // Example: source 4000×3000 and target 1080×1920 (ratio 0.5625) give width
            // round(1687.5) = 1688 and left (4000-1688)/2 = 1156.
            sourceRatio > targetRatio -> {
                // Source is relatively too wide: keep full height, crop sides equally.
                val width = (sourceHeight * targetRatio).roundToInt().coerceIn(1, sourceWidth)
                CropRect(left = (sourceWidth - width) / 2, top = 0, width = width, height = sourceHeight)
            }
            sourceRatio < targetRatio -> {
                // Source is relatively too tall: keep full width and a [bias]-positioned band.
                val height = (sourceWidth / targetRatio).roundToInt().coerceIn(1, sourceHeight)
                // Example: source 1000×3000 with the same target gives height round(1777.8) = 1778
                // and slack 1222, so a bias of 0.5 puts top at 611.
                val slack = sourceHeight - height
                // The coerceIn keeps the rounded offset within the slack, so the band never leaves
                // the source.
                val top = (slack * bias).roundToInt().coerceIn(0, slack)
                CropRect(left = 0, top = top, width = sourceWidth, height = height)
            }
            else -> CropRect(0, 0, sourceWidth, sourceHeight)
        }
    }

    /**
     * The output size: clamps a suggestion ([desiredWidth]×[desiredHeight]; <=0 means
     * absent and falls back to the screen) to at least the screen and at most
     * [maxScale]× the screen (scale clamped to 1..4), per axis.
     */
    fun writeSize(
        desiredWidth: Int,
        desiredHeight: Int,
        screenWidth: Int,
        screenHeight: Int,
        maxScale: Float = 2f,
    ): TargetSize {
        require(screenWidth > 0 && screenHeight > 0) { "screen size must be positive" }
        // Clamping the scale to at least 1 keeps the upper bound at or above the screen, so
        // coerceIn always gets a valid range.
        val scale = maxScale.coerceIn(1f, 4f)
        fun axis(desired: Int, screen: Int): Int {
            val d = if (desired > 0) desired else screen
            // Example: screen 1080×1920 with desired 0×5000 and scale 2 gives width 1080 (fallback
            // to the screen) and height 3840 (capped). toInt truncates fractional caps.
            return d.coerceIn(screen, (screen * scale).toInt())
        }
        return TargetSize(
            axis(desiredWidth, screenWidth),
            axis(desiredHeight, screenHeight),
        )
    }
}
