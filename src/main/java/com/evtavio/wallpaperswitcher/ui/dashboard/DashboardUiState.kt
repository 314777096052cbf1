/*
 * Holds everything the dashboard screen shows as one immutable value: scheduling, cache and
 * prefetch settings, history, and the local, Unsplash and Reddit source settings. Every property
 * has a default, so an empty constructor yields a complete state, and as a data class a changed
 * state can be made with copy.
 */
package com.evtavio.wallpaperswitcher.ui.dashboard

import com.evtavio.wallpaperswitcher.data.settings.RotationSettings
import com.evtavio.wallpaperswitcher.data.source.local.LocalSourceStatus
import com.evtavio.wallpaperswitcher.domain.schedule.Interval
import com.evtavio.wallpaperswitcher.domain.wallpaper.WallpaperTarget
import com.evtavio.wallpaperswitcher.ui.history.HistoryItem
import com.evtavio.wallpaperswitcher.ui.history.HistoryMessage
import com.evtavio.wallpaperswitcher.wallpaper.ApplyResult

/**
 * Quiet hours are kept as minutes after midnight; the default window, 23:00 to 07:00, spans
 * midnight.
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
    val quietHoursStartMinutes: Int = RotationSettings.DEFAULT_QUIET_START_MINUTES,
    val quietHoursEndMinutes: Int = RotationSettings.DEFAULT_QUIET_END_MINUTES,
    val respectDnd: Boolean = true,
    val cacheMaxBytes: Long = RotationSettings.DEFAULT_CACHE_MAX_BYTES,
    val prefetchTarget: Int = RotationSettings.DEFAULT_PREFETCH_TARGET,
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
