/*
 * Packs the config JSON and three optional messages into one DashboardViewModel.ConfigExtras.
 */
package com.evtavio.wallpaperswitcher.ui.dashboard

import com.evtavio.wallpaperswitcher.ui.history.HistoryMessage

/** Bundle the config-side feeds into one value snapshot. */
internal class ConfigExtrasJoiner {
    /**
     * Null messages pass through unchanged; no default or filtering is applied here.
     */
    operator fun invoke(
        configJson: String,
        configMessage: ConfigMessage?,
        historyMessage: HistoryMessage?,
        prefetchMessage: PrefetchMessage?,
    ): DashboardViewModel.ConfigExtras =
        DashboardViewModel.ConfigExtras(configJson, configMessage, historyMessage, prefetchMessage)
}
