/*
 * Fixed rotation intervals, each holding its length in minutes; the lookups return the entry whose
 * minutes match exactly, or null.
 */
package com.evtavio.wallpaperswitcher.domain.schedule

import java.time.Duration

enum class Interval(val minutes: Int) {
    M15(15),
    M30(30),
    H1(60),
    H3(180),
    H5(300),
    H12(720),
    H24(1440);

    val duration: Duration get() = Duration.ofMinutes(minutes.toLong())

    companion object {
        val DEFAULT: Interval = H1
        const val MIN_MINUTES: Int = 15

        fun ofMinutes(minutes: Int): Interval? = entries.firstOrNull { it.minutes == minutes }

        // toMinutes drops the seconds, so a duration of 60 min 59 s still gives H1.
        fun fromDuration(duration: Duration): Interval? = ofMinutes(duration.toMinutes().toInt())
    }
}
