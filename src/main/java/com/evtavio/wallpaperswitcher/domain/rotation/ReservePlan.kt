/*
 * Splits a total into near-equal per-source counts that always add up to the total. Negative
 * totals become all zeros, and a source count of zero or less yields an empty list.
 */
package com.evtavio.wallpaperswitcher.domain.rotation

import kotlin.ranges.coerceAtLeast

/**
 * Distributes the reserve size [need] over the enabled [sourceCount] sources:
 * each gets `need / sourceCount`, the `need % sourceCount` remainder lands on
 * the sources that start at [offset] (rotated by [offset]).
 */
object ReservePlan {
    fun spread(need: Int, sourceCount: Int, offset: Int = 0): List<Int> {
        if (sourceCount <= 0) return emptyList()
        val n = need.coerceAtLeast(0)
        val base = n / sourceCount
        val extra = n % sourceCount
        val perSource = List(sourceCount) { index -> base + if (index < extra) 1 else 0 }
        val splitAt = (offset % sourceCount + sourceCount) % sourceCount
        // Example: need 7, count 3 and offset 1 give [3,2,2], rotated to [2,3,2]. Negative offsets
        // wrap around.
        return perSource.takeLast(splitAt) + perSource.take(sourceCount - splitAt)
    }
}
