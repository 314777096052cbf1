/*
 * One logged cycle attempt: when it happened, its outcome, and optional context fields.
 */
package com.evtavio.wallpaperswitcher.data.status

data class CycleReport(
    val atEpochMs: Long,
    val outcome: CycleOutcome,
    val detail: String? = null,
    val sourceId: String? = null,
    val description: String? = null,
    val reserveAfter: Int? = null,
)
