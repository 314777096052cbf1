/*
 * Packs five separate values into one DashboardViewModel.Extras snapshot.
 */
package com.evtavio.wallpaperswitcher.ui.dashboard

import com.evtavio.wallpaperswitcher.data.source.local.LocalSourceStatus
import com.evtavio.wallpaperswitcher.wallpaper.ApplyResult

/** Bundle the apply-side status feeds into one snapshot. */
internal class ApplyExtrasJoiner {
    /**
     * Arguments are passed to Extras by position, so reordering its constructor's same-typed
     * parameters would swap values without a compile error.
     */
    operator fun invoke(
        applying: Boolean,
        lastApply: ApplyResult,
        sourceStatus: LocalSourceStatus,
        testing: Boolean,
        description: String,
    ): DashboardViewModel.Extras =
        DashboardViewModel.Extras(applying, lastApply, sourceStatus, testing, description)
}
