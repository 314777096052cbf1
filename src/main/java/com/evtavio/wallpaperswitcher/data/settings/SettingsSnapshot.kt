/*
 * Flattens rotation settings into plain values for export or import. The interval is kept as its
 * minute count and the target as its name. The local-source token and the Unsplash access key are
 * nullable. `containsSecrets` is true exactly when either was kept, so a reader can tell a
 * secret-bearing snapshot apart from a redacted one. The local folder is also nullable but is
 * copied unchanged and does not count as a secret.
 */
package com.evtavio.wallpaperswitcher.data.settings

/** The settings section's exchange format. */
data class SettingsSnapshot(
    val enabled: Boolean,
    val intervalMinutes: Int,
    val target: String,
    val quietHoursEnabled: Boolean,
    val respectDnd: Boolean,
    val quietHoursStartMinutes: Int,
    val quietHoursEndMinutes: Int,
    val cacheMaxBytes: Long,
    val prefetchTarget: Int,
    val prefetchOnMobileData: Boolean,
    val cooldownSize: Int,
    val dynamicColors: Boolean,
    val localSourceEnabled: Boolean,
    val localSourceUrl: String,
    val localSourceFolder: String?,
    val localSourceToken: String?,
    val unsplashEnabled: Boolean,
    val unsplashQuery: String,
    val unsplashOrientation: String,
    val unsplashAccessKey: String?,
    val redditEnabled: Boolean,
    val redditSubreddits: String,
    val redditSort: String,
    val redditWindow: String,
) {
    /** Whether this snapshot carries any secret. */
    val containsSecrets get() = localSourceToken != null || unsplashAccessKey != null

    /**
     * Each secret passes only when `includeSecrets` is true and the stored value is not blank;
     * otherwise it becomes null. For example, with `includeSecrets` true, a token of only spaces
     * is dropped while a non-blank access key is kept, so `containsSecrets` is true. With
     * `includeSecrets` false, both are always null and `containsSecrets` is false. All other
     * fields are copied one to one, so a field added to the settings needs a matching constructor
     * argument here.
     */
    companion object {
        /** Captures current settings; secrets only when explicitly included. */
        fun capture(
            settings: RotationSettings,
            includeSecrets: Boolean,
        ): SettingsSnapshot = SettingsSnapshot(
            enabled = settings.enabled,
            intervalMinutes = settings.interval.minutes,
            target = settings.target.name,
            quietHoursEnabled = settings.quietHoursEnabled,
            respectDnd = settings.respectDnd,
            quietHoursStartMinutes = settings.quietHoursStartMinutes,
            quietHoursEndMinutes = settings.quietHoursEndMinutes,
            cacheMaxBytes = settings.cacheMaxBytes,
            prefetchTarget = settings.prefetchTarget,
            prefetchOnMobileData = settings.prefetchOnMobileData,
            cooldownSize = settings.cooldownSize,
            dynamicColors = settings.dynamicColors,
            localSourceEnabled = settings.localSourceEnabled,
            localSourceUrl = settings.localSourceUrl,
            localSourceFolder = settings.localSourceFolder,
            localSourceToken = settings.localSourceToken.takeIf { includeSecrets && it.isNotBlank() },
            unsplashEnabled = settings.unsplashEnabled,
            unsplashQuery = settings.unsplashQuery,
            unsplashOrientation = settings.unsplashOrientation,
            unsplashAccessKey = settings.unsplashAccessKey
                .takeIf { includeSecrets && it.isNotBlank() },
            redditEnabled = settings.redditEnabled,
            redditSubreddits = settings.redditSubreddits,
            redditSort = settings.redditSort,
            redditWindow = settings.redditWindow,
        )
    }
}
