/*
 * Packs five separate values into one DashboardViewModel.Extras snapshot.
 */
package com.evtavio.wallpaperswitcher.ui.dashboard

import com.evtavio.wallpaperswitcher.data.source.local.LocalSourceStatus
import com.evtavio.wallpaperswitcher.wallpaper.ApplyResult

/** Bundle switchability with the apply-side status feeds into one snapshot. */
internal class ApplyExtrasJoiner {
    /**
     * Arguments are passed to Extras by position, so reordering its constructor's same-typed
     * parameters would swap values without a compile error.
     */
    operator fun invoke(
        switchingEnabled: Boolean,
        apply: ApplyResult,
        localSourceStatus: LocalSourceStatus,
        undoAvailable: Boolean,
        undoLabel: String,
    ): DashboardViewModel.Extras =
        DashboardViewModel.Extras(switchingEnabled, apply, localSourceStatus, undoAvailable, undoLabel)
}
