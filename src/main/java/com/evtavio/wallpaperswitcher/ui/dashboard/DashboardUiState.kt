/*
 * Holds everything the dashboard screen shows as one immutable value: scheduling, cache and
 * prefetch settings, history, and the local, Unsplash and Reddit source settings. Every property
 * has a default, so an empty constructor yields a complete state, and as a data class a changed
 * state can be made with copy.
 */
package com.evtavio.wallpaperswitcher.ui.dashboard

import com.evtavio.wallpaperswitcher.data.source.local.LocalSourceStatus
import com.evtavio.wallpaperswitcher.domain.schedule.Interval
import com.evtavio.wallpaperswitcher.domain.wallpaper.WallpaperTarget
import com.evtavio.wallpaperswitcher.ui.history.HistoryItem
import com.evtavio.wallpaperswitcher.ui.history.HistoryMessage
import com.evtavio.wallpaperswitcher.wallpaper.ApplyResult

/**
 * Quiet hours are kept as minutes after midnight: 23 * 60 = 1380 is 23:00 and 7 * 60 = 420 is
 * 07:00, so the default window spans midnight. The cache limit is worked out in Long arithmetic:
 * 500 * 1024 * 1024 = 524,288,000 bytes, or 500 MiB.
 */
data class DashboardUiState(
    val rotationEnabled: Boolean = true,
    val interval: Interval = Interval.DEFAULT,
    val target: WallpaperTarget = WallpaperTarget.DEFAULT,
    val sourcesSummary: String = "",
    val selectedSources: List<String> = emptyList(),
    val nextRunAtMillis: Long? = null,
    val lastAppliedAtMillis: Long? = null,
    val cachedImages: Int = 0,
    val cachedImagesTotal: Int = 0,
    val cacheBytes: Long = 0L,
    val sourceCounts: Map<String, Int> = emptyMap(),
    val sourceTotals: Map<String, Int> = emptyMap(),
    val applying: Boolean = false,
    val lastApply: ApplyResult? = null,
    val lastApplyDescription: String? = null,
    val quietHoursEnabled: Boolean = false,
    val quietHoursStartMinutes: Int = 23 * 60,
    val quietHoursEndMinutes: Int = 7 * 60,
    val respectDnd: Boolean = true,
    val cacheMaxBytes: Long = 500L * 1024 * 1024,
    val prefetchTarget: Int = 8,
    val prefetchOnMobileData: Boolean = false,
    val prefetchMessage: PrefetchMessage? = null,
    val cooldownSize: Int = 0,
    val dynamicColors: Boolean = false,
    val history: List<HistoryItem> = emptyList(),
    val bannedImages: Int = 0,
    val historyMessage: HistoryMessage? = null,
    val pendingExport: String? = null,
    val configMessage: ConfigMessage? = null,
    val localSourceEnabled: Boolean = false,
    val localSourceUrl: String = "",
    val localSourceToken: String = "",
    val localSourceFolder: String? = null,
    val localSourceStatus: LocalSourceStatus? = null,
    val testingSource: Boolean = false,
    val unsplashEnabled: Boolean = false,
    val unsplashAccessKey: String = "",
    val unsplashQuery: String = "",
    val unsplashOrientation: String = "portrait",
    val redditEnabled: Boolean = false,
    val redditSubreddits: String = "",
    val redditSort: String = "top",
    val redditWindow: String = "day",
) {
    companion object {
        /**
         * Builds the starting state, which differs from the plain constructor only in having a
         * non-empty sourcesSummary text.
         */
        fun bootstrap(): DashboardUiState = DashboardUiState(
            sourcesSummary = "Unsplash · Reddit · dossier du PC (à venir)",
        )
    }
}
