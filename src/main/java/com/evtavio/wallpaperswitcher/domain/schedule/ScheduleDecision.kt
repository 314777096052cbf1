/*
 * A scheduling check returns Apply or Skip, and each carries the Reason behind it. Callers branch
 * on the type and can show the reason.
 */
package com.evtavio.wallpaperswitcher.domain.schedule

/** Décision rendue par la politique d'ordonnancement. */
sealed interface ScheduleDecision {
    /** Motif de la décision. */
    val reason: Reason

    enum class Reason {
        FIRST_RUN,        // aucun fond encore appliqué
        INTERVAL_ELAPSED, // l'intervalle configuré s'est écoulé
        TOO_SOON,         // pas encore échu
        QUIET_HOURS,      // dans les heures calmes
        DISABLED,         // changement automatique désactivé
    }

    data class Apply(override val reason: Reason) : ScheduleDecision
    data class Skip(override val reason: Reason) : ScheduleDecision
}
