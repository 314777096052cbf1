/*
 * Gives each decision a French label chosen only by its reason. The when lists every Reason, so a
 * new Reason without a label will not compile.
 */
@file:JvmName("SchedulePolicyKt")

package com.evtavio.wallpaperswitcher.domain.schedule

/** Libellés lisibles des décisions. */
fun ScheduleDecision.describe(): String = when (reason) {
    ScheduleDecision.Reason.FIRST_RUN -> "première application"
    ScheduleDecision.Reason.INTERVAL_ELAPSED -> "intervalle écoulé"
    ScheduleDecision.Reason.TOO_SOON -> "trop tôt (cycle précédent récent)"
    ScheduleDecision.Reason.QUIET_HOURS -> "heures calmes"
    ScheduleDecision.Reason.DISABLED -> "rotation désactivée"
}
