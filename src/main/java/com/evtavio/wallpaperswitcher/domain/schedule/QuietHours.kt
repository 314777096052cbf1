/*
 * Daily quiet window in local time. contains turns an instant into wall-clock time in the window's
 * zone and compares it with start and end. Equal bounds disable the window.
 */
package com.evtavio.wallpaperswitcher.domain.schedule

import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId

/**
 * Heures calmes : fenêtre récurrente quotidienne pendant laquelle la rotation est ignorée.
 * Bornes en heure locale. Gère le wrap-around minuit (ex. 22h→07h).
 * Pure : l'instant est injecté.
 */
data class QuietHours(
    val start: LocalTime,
    val end: LocalTime,
    val zone: ZoneId = ZoneId.systemDefault(),
) {
    /**
     * Une fenêtre où début == fin est désactivée : jamais calme.
     */
    val isEnabled: Boolean get() = start != end

    /** Vrai si l'instant tombe dans la fenêtre calme (intervalle gauche-fermé, droite-ouvert). */
    fun contains(instant: Instant): Boolean {
        if (!isEnabled) return false
        // Only the time of day counts, so one instant can be quiet in one zone and not in another.
        val t = instant.atZone(zone).toLocalTime()
        // With the 23:00 to 07:00 defaults, start is after end. So 23:30 and 06:59 are quiet, and
        // 07:00 is not.
        return if (start < end) {
            // fenêtre « ordinaire » : ex. 09h→18h
            t >= start && t < end
        } else {
            // fenêtre traversant minuit : ex. 22h→07h → calme si t ≥ start OU t < end
            t >= start || t < end
        }
    }

    companion object {
        const val DEFAULT_START_HOUR = 23
        const val DEFAULT_END_HOUR = 7

        fun defaults(zone: ZoneId = ZoneId.systemDefault()) = QuietHours(
            LocalTime.of(DEFAULT_START_HOUR, 0),
            LocalTime.of(DEFAULT_END_HOUR, 0),
            zone,
        )
    }
}
