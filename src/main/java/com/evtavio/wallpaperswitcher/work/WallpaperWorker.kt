/*
 * Runs one wallpaper rotation cycle under WorkManager, then refreshes the widgets whatever the
 * outcome. doWork wraps rotateWallpaper, which reads the settings and decides whether to run
 * (disabled, quiet hours, too soon). It then checks Do Not Disturb, picks a cached image or falls
 * back to a resource source, applies it and records a history entry. Any exception other than
 * cancellation is logged, recorded as interrupted and turned into success. So the only way to get
 * a retry is a retryable apply failure below the attempt limit.
 */
package com.evtavio.wallpaperswitcher.work

import android.app.NotificationManager
import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import java.io.File
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.util.concurrent.CancellationException
import unnamed.ApplyStatus
import unnamed.DelayCalculator
import unnamed.EncodeResult
import unnamed.FileSource
import unnamed.HistoryEntry
import unnamed.HistoryStatus
import unnamed.MapsUtil
import unnamed.NextRunCalculator
import unnamed.PrefetchPlanner
import unnamed.QuietHours
import unnamed.RandomSource
import unnamed.Reason
import unnamed.ResourceSource
import unnamed.ResultUnwrapper
import unnamed.RotationDecision
import unnamed.SwitcherRuntime
import unnamed.WallpaperSwitcherHelper
import unnamed.WidgetRuntime

/**
 * Un cycle de rotation du fond d'écran, suivi du rafraîchissement des widgets.
 */
class WallpaperWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val appContext = applicationContext
        return try {
            finishWidgets(appContext, rotateWallpaper())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "cycle interrompu par une exception — cycle sauté", e)
            // The history write has its own catch-all so a failing store cannot prevent the widget
            // refresh and the success result below.
            try {
                WidgetRuntime[appContext].historyStore().record(
                    HistoryEntry(
                        Instant.now().toEpochMilli(),
                        HistoryStatus.INTERRUPTED,
                        "${e::class.simpleName}: ${e.message ?: "sans message"}"
                    )
                )
            } catch (_: Throwable) {}
            // Success is reported after a crash so WorkManager does not retry the cycle.
            finishWidgets(appContext, Result.success())
        }
    }

    /**
     * Refresh errors are only logged, so the result passed in is always returned unchanged.
     */
    private suspend fun finishWidgets(appContext: Context, result: Result): Result {
        try {
            WallpaperSwitcherHelper.updateWidgets(appContext, null)
        } catch (e: Throwable) {
            Log.w(TAG, "widget non rafraîchi", e)
        }
        return result
    }

    suspend fun rotateWallpaper(): Result {
        val appContext = applicationContext
        // runAttemptCount starts at 0 on the first run and grows with each retry; it caps retries
        // further down.
        val attempts = runAttemptCount

        val runtime = WidgetRuntime[appContext]
        val settings = WidgetRuntime.firstValue(runtime.config().settingsFlow)
        val now = Instant.now()
        val zoneId = ZoneId.systemDefault()
        val quietHours = if (settings.quietHoursEnabled) {
            QuietHours(
                MapsUtil.toLocalTime(settings.quietHoursStartMinutes),
                MapsUtil.toLocalTime(settings.quietHoursEndMinutes),
                zoneId
            )
        } else {
            null
        }
        val lastAppliedAt = settings.lastAppliedAt
        // Conditions are checked in order, so disabled wins over quiet hours, and a missing
        // lastAppliedAt runs before any interval check. With a 60-minute interval and a 5-minute
        // tolerance, a run happens once 55 minutes have passed.
        val decision = when {
            !settings.enabled -> RotationDecision.Skip(Reason.DISABLED)
            quietHours != null && isInQuietHours(now, quietHours) ->
                RotationDecision.Skip(Reason.QUIET_HOURS)
            lastAppliedAt == null -> RotationDecision.Run(Reason.FIRST_RUN)
            // L'intervalle est raccourci d'une marge de tolérance propre à chaque intervalle.
            Duration.between(lastAppliedAt, now) >=
                settings.interval.duration.minus(DelayCalculator.toleranceFor(settings.interval)) ->
                RotationDecision.Run(Reason.INTERVAL_ELAPSED)
            else -> RotationDecision.Skip(Reason.TOO_SOON)
        }
        Log.i(TAG, "cycle : ${NextRunCalculator.describe(decision)} " +
                "(intervalle=${settings.interval}, cible=${settings.target})")

        when (decision) {
            is RotationDecision.Skip -> {
                // TOO_SOON and any other skip reason share the TOO_SOON history status.
                val status = when (decision.reason) {
                    Reason.DISABLED -> HistoryStatus.DISABLED
                    Reason.QUIET_HOURS -> HistoryStatus.QUIET_HOURS
                    else -> HistoryStatus.TOO_SOON
                }
                runtime.historyStore().record(
                    HistoryEntry(
                        now.toEpochMilli(),
                        status,
                        NextRunCalculator.describe(decision)
                    )
                )
                return Result.success()
            }
            is RotationDecision.Run -> {}
        }

        // DND counts as active for any filter other than INTERRUPTION_FILTER_ALL. A missing
        // manager or a read error counts as inactive, so the rotation goes ahead.
        if (settings.respectDnd) {
            val dndActive = try {
                val notificationManager =
                    appContext.getSystemService(NotificationManager::class.java)
                notificationManager != null &&
                    notificationManager.currentInterruptionFilter !=
                    NotificationManager.INTERRUPTION_FILTER_ALL
            } catch (e: Exception) {
                Log.w(TAG, "état « ne pas déranger » illisible", e)
                false
            }
            if (dndActive) {
                Log.i(TAG, "cycle sauté : mode « ne pas déranger » actif")
                runtime.historyStore().record(
                    HistoryEntry(
                        Instant.now().toEpochMilli(),
                        HistoryStatus.DO_NOT_DISTURB,
                        "mode actif sur le téléphone"
                    )
                )
                return Result.success()
            }
        }

        val cacheManager = runtime.diskCache()
        val sources = settings.getSources()

        val imageKey: String?
        val imageSource = if (sources.isNotEmpty()) {
            cacheManager.pruneMissing()
            val cached = PrefetchPlanner.select(
                cacheManager.snapshot(sources),
                cacheManager.getStatus(settings.cooldownSize),
                settings.cooldownSize,
                sources,
                random = RandomSource.DEFAULT
            )
            // With nothing to pick, a prefetch is scheduled and the cycle ends as EMPTY_RESERVE
            // without changing the wallpaper.
            if (cached == null) {
                Log.i(
                    TAG, "cycle sauté : aucune image en réserve pour " +
                        "${sources.joinToString("+")} → préchargement demandé"
                )
                runtime.scheduler().schedulePrefetch()
                return emptyReserve(runtime, sources)
            }
            // imageKey stays null for the resource path, which skips the cache touch and the
            // label/source lookups after a successful apply.
            imageKey = cached.key
            val note = cached.note
            Log.i(
                TAG, "image choisie : ${File(cached.path).name} (source " +
                    "${cached.source})${if (note != null) " — « $note »" else ""}"
            )
            FileSource(File(cached.path))
        } else {
            imageKey = null
            ResourceSource()
        }

        return when (
            val result = runtime.applier.apply(
                imageSource,
                settings.target,
                ResultUnwrapper.targetSize(appContext)
            )
        ) {
            is EncodeResult.Success -> {
                val appliedAt = Instant.now()
                // The apply time is stored only on success, so failed attempts do not push back
                // the next interval check.
                runtime.config().recordAttempt(appliedAt)
                imageKey?.let { cacheManager.touch(it) }
                val counts = cacheManager.snapshotMap()
                // A prefetch is requested if any source has fewer cached images than
                // prefetchTarget; absent sources count as 0. With target 5 and counts {a=5, b=2},
                // b triggers it.
                val low = sources.any {
                    (counts[it] ?: 0) < settings.prefetchTarget
                }
                if (low) {
                    runtime.scheduler().schedulePrefetch()
                }
                val fresh = cacheManager.countMatching(sources)
                Log.i(
                    TAG, "cycle terminé : fond appliqué " +
                        "${result.width}x${result.height}, $fresh image(s) jamais utilisée(s) en réserve"
                )
                runtime.historyStore().record(
                    HistoryEntry(
                        timestampMillis = appliedAt.toEpochMilli(),
                        status = HistoryStatus.APPLIED,
                        detail = "${result.width}x${result.height} px, " +
                            "cible ${settings.target}",
                        imageLabel = imageKey?.let { key ->
                            cacheManager.getValues().firstOrNull { it.key == key }?.label
                        },
                        imageSource = imageKey?.let { key ->
                            cacheManager.getValues().firstOrNull { it.key == key }?.source
                        },
                        freshRemaining = fresh
                    )
                )
                Result.success()
            }
            is EncodeResult.Failure -> {
                // Only the statuses in RETRYABLE retry, and only while attempts is 0, 1 or 2. That
                // allows at most three retries before the failure is recorded and the cycle ends
                // as success.
                val retry = result.status in RETRYABLE && attempts < MAX_RETRIES
                Log.w(TAG, "cycle en échec (${result.status}) — " +
                        if (retry) "nouvelle tentative" else "cycle sauté")
                runtime.historyStore().record(
                    HistoryEntry(
                        Instant.now().toEpochMilli(),
                        HistoryStatus.FAILED,
                        "${result.status} (tentative ${attempts + 1})"
                    )
                )
                if (retry) Result.retry() else Result.success()
            }
        }
    }

    /**
     * Records the empty reserve with freshRemaining 0 and ends the cycle as success.
     */
    private suspend fun emptyReserve(runtime: SwitcherRuntime, sources: Set<String>): Result {
        runtime.historyStore().record(
            HistoryEntry(
                Instant.now().toEpochMilli(),
                HistoryStatus.EMPTY_RESERVE,
                sources.joinToString("+"),
                freshRemaining = 0
            )
        )
        return Result.success()
    }

    private fun isInQuietHours(now: Instant, quiet: QuietHours): Boolean {
        // Equal bounds mean there is no quiet window at all.
        if (quiet.start == quiet.end) return false
        val time = now.atZone(quiet.zone).toLocalTime()
        // When start < end, the window is the same-day half-open range [start, end). Otherwise it
        // wraps midnight: for 22:00–07:00, 23:30 and 06:59 are inside and 07:00 is outside.
        return if (quiet.start < quiet.end) {
            time >= quiet.start && time < quiet.end
        } else {
            time >= quiet.start || time < quiet.end
        }
    }

    companion object {
        private const val TAG = "WallpaperSwitcher"

        /**
         * Compared against runAttemptCount, which is zero-based.
         */
        private const val MAX_RETRIES = 3

        /**
         * Only these apply statuses are retried; any other failure ends the cycle at once.
         */
        private val RETRYABLE = setOf(
            ApplyStatus.DECODE_FAILED,
            ApplyStatus.ENCODE_FAILED,
            ApplyStatus.WRITE_FAILED
        )
    }
}
