/*
 * Takes a Pair shaped like UiExtrasPairer's result and flattens it, with the cache info added,
 * into a Triple.
 */
package com.evtavio.wallpaperswitcher.ui.dashboard

/** Join the paired status snapshots with the cache info into one triple. */
internal class UiStateCombiner {
    /**
     * Order is kept: Extras, ConfigExtras, then CacheInfo.
     */
    operator fun invoke(
        statusPair: Pair<DashboardViewModel.Extras, DashboardViewModel.ConfigExtras>,
        cacheInfo: DashboardViewModel.CacheInfo,
    ): Triple<DashboardViewModel.Extras, DashboardViewModel.ConfigExtras, DashboardViewModel.CacheInfo> =
        Triple(statusPair.first, statusPair.second, cacheInfo)
}
