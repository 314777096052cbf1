/*
 * Stateless step joining two snapshots into one Pair value.
 */
package com.evtavio.wallpaperswitcher.ui.dashboard

/** Pair the apply-side snapshot with the config snapshot. */
internal class UiExtrasPairer {
    /**
     * Extras is always first, ConfigExtras second.
     */
    operator fun invoke(
        extras: DashboardViewModel.Extras,
        configExtras: DashboardViewModel.ConfigExtras,
    ): Pair<DashboardViewModel.Extras, DashboardViewModel.ConfigExtras> =
        extras to configExtras
}
