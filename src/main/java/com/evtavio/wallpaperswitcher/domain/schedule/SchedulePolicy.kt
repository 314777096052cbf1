/*
 * Decides if the wallpaper changes at the given instant. The checks run in order: disabled, quiet
 * hours, first run, then elapsed time. Elapsed time is compared with the interval minus the margin
 * from flexFor.
 */
package com.evtavio.wallpaperswitcher.domain.schedule

import java.time.Duration
import java.time.Instant

/**
 * Politique d'ordonnancement pure : décide si le fond doit changer à
 * l'instant donné, selon l'intervalle configuré et les heures calmes.
 *
 * Le changement est dû dès que l'intervalle, diminué de la flexibilité,
 * s'est écoulé depuis le dernier changement appliqué.
 * L'instant est injecté : aucune horloge système, testable directement.
 */
object SchedulePolicy {

    /** Flexibilité minimale/maximale. */
    val MIN_FLEX: Duration = Duration.ofMinutes(5)
    val MAX_FLEX: Duration = Duration.ofHours(1)

    /** Flexibilité utilisée pour un intervalle donné : ~⅙ de l'intervalle, plafonnée à ≤1h, plancher 5 min. */
    fun flexFor(interval: Interval): Duration {
        // H1 gives 600 s, which is 10 min. M15 gives 150 s, which is raised to the 5-minute floor.
        // H24 gives 4 h, which is capped at 1 h.
        val d = interval.duration.seconds / 6
        return Duration.ofSeconds(d)
            .coerceIn(MIN_FLEX, MAX_FLEX)
    }

    /**
     * @param now instant courant
     * @param lastAppliedAt instant du dernier changement (null = premier lancement)
     * @param enabled la rotation automatique est-elle activée ?
     * @param interval intervalle configuré ([Interval]).
     * @param quietHours heures calmes (null = aucune restriction)
     */
    fun shouldApply(
        now: Instant,
        lastAppliedAt: Instant?,
        enabled: Boolean,
        interval: Interval,
        quietHours: QuietHours? = null,
    ): ScheduleDecision {
        if (!enabled) return ScheduleDecision.Skip(ScheduleDecision.Reason.DISABLED)
        // Quiet hours come before the first-run check, so even a first application waits until the
        // window ends.
        if (quietHours?.contains(now) == true) {
            return ScheduleDecision.Skip(ScheduleDecision.Reason.QUIET_HOURS)
        }
        if (lastAppliedAt == null) return ScheduleDecision.Apply(ScheduleDecision.Reason.FIRST_RUN)
        // With H1 the threshold is 60 − 10 = 50 min, so a change is due after 50 min. If
        // lastAppliedAt is after now, the span is negative and the result is TOO_SOON.
        val due = Duration.between(lastAppliedAt, now) >= (interval.duration - flexFor(interval))
        return if (due) ScheduleDecision.Apply(ScheduleDecision.Reason.INTERVAL_ELAPSED)
        else ScheduleDecision.Skip(ScheduleDecision.Reason.TOO_SOON)
    }
}
