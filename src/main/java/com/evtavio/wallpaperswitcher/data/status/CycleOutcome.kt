/*
 * Possible results of one cycle attempt, stored by name in the log.
 */
package com.evtavio.wallpaperswitcher.data.status

enum class CycleOutcome {
    APPLIED,
    TOO_SOON,
    DISABLED,
    QUIET_HOURS,
    DO_NOT_DISTURB,
    EMPTY_RESERVE,
    FAILED,
    INTERRUPTED,
}
