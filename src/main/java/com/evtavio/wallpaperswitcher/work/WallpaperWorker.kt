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
import com.evtavio.wallpaperswitcher.AppContainer
import com.evtavio.wallpaperswitcher.R
import com.evtavio.wallpaperswitcher.appContainer
import com.evtavio.wallpaperswitcher.data.settings.RotationSettings
import com.evtavio.wallpaperswitcher.data.status.CycleOutcome
import com.evtavio.wallpaperswitcher.data.status.CycleReport
import com.evtavio.wallpaperswitcher.domain.rotation.RotationPolicy
import com.evtavio.wallpaperswitcher.domain.schedule.QuietHours
import com.evtavio.wallpaperswitcher.domain.schedule.SchedulePolicy
import com.evtavio.wallpaperswitcher.domain.schedule.ScheduleDecision
import com.evtavio.wallpaperswitcher.domain.schedule.ScheduleDecision.Reason
import com.evtavio.wallpaperswitcher.domain.schedule.describe
import com.evtavio.wallpaperswitcher.wallpaper.ApplyResult
import com.evtavio.wallpaperswitcher.wallpaper.ImageOrigin
import com.evtavio.wallpaperswitcher.wallpaper.WallpaperSize
import kotlinx.coroutines.flow.first
import unnamed.WidgetRefresher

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
                appContext.appContainer.cycleLog.record(
                    CycleReport(
                        Instant.now().toEpochMilli(),
                        CycleOutcome.INTERRUPTED,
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
            WidgetRefresher.updateWidgets(appContext, null)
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

        val container = appContext.appContainer
        val settings = container.settings.settings.first()
        val now = Instant.now()
        val zoneId = ZoneId.systemDefault()
        val quietHours = if (settings.quietHoursEnabled) {
            QuietHours(
                RotationSettings.minutesToLocalTime(settings.quietHoursStartMinutes),
                RotationSettings.minutesToLocalTime(settings.quietHoursEndMinutes),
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
            !settings.enabled -> ScheduleDecision.Skip(Reason.DISABLED)
            quietHours != null && isInQuietHours(now, quietHours) ->
                ScheduleDecision.Skip(Reason.QUIET_HOURS)
            lastAppliedAt == null -> ScheduleDecision.Apply(Reason.FIRST_RUN)
            // L'intervalle est raccourci d'une marge de tolérance propre à chaque intervalle.
            Duration.between(lastAppliedAt, now) >=
                settings.interval.duration.minus(SchedulePolicy.flexFor(settings.interval)) ->
                ScheduleDecision.Apply(Reason.INTERVAL_ELAPSED)
            else -> ScheduleDecision.Skip(Reason.TOO_SOON)
        }
        Log.i(TAG, "cycle : ${decision.describe()} " +
                "(intervalle=${settings.interval}, cible=${settings.target})")

        when (decision) {
            is ScheduleDecision.Skip -> {
                // TOO_SOON and any other skip reason share the TOO_SOON history status.
                val status = when (decision.reason) {
                    Reason.DISABLED -> CycleOutcome.DISABLED
                    Reason.QUIET_HOURS -> CycleOutcome.QUIET_HOURS
                    else -> CycleOutcome.TOO_SOON
                }
                container.cycleLog.record(
                    CycleReport(
                        now.toEpochMilli(),
                        status,
                        decision.describe()
                    )
                )
                return Result.success()
            }
            is ScheduleDecision.Apply -> {}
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
                container.cycleLog.record(
                    CycleReport(
                        Instant.now().toEpochMilli(),
                        CycleOutcome.DO_NOT_DISTURB,
                        "mode actif sur le téléphone"
                    )
                )
                return Result.success()
            }
        }

        val cache = container.cache
        val sources = settings.enabledSourceIds

        val imageKey: String?
        val imageSource = if (sources.isNotEmpty()) {
            cache.reconcile()
            val cached = RotationPolicy.pick(
                cache.candidates(sources),
                cache.rotationState(settings.cooldownSize),
                settings.cooldownSize,
                sources,
            )
            // With nothing to pick, a prefetch is scheduled and the cycle ends as EMPTY_RESERVE
            // without changing the wallpaper.
            if (cached == null) {
                Log.i(
                    TAG, "cycle sauté : aucune image en réserve pour " +
                        "${sources.joinToString("+")} → préchargement demandé"
                )
                container.scheduler.enqueuePrefetch()
                return emptyReserve(container, sources)
            }
            // imageKey stays null for the resource path, which skips the cache touch and the
            // label/source lookups after a successful apply.
            imageKey = cached.remoteId
            val note = cached.description
            Log.i(
                TAG, "image choisie : ${File(cached.localPath).name} (source " +
                    "${cached.sourceId})${if (note != null) " — « $note »" else ""}"
            )
            ImageOrigin.LocalFile(File(cached.localPath))
        } else {
            imageKey = null
            ImageOrigin.DrawableResource(R.drawable.m1_sample_wallpaper)
        }

        return when (
            val result = container.applier.apply(
                imageSource,
                settings.target,
                WallpaperSize.current(appContext)
            )
        ) {
            is ApplyResult.Success -> {
                val appliedAt = Instant.now()
                // The apply time is stored only on success, so failed attempts do not push back
                // the next interval check.
                container.settings.markApplied(appliedAt)
                imageKey?.let { cache.markApplied(it) }
                val counts = cache.reserveCountsBySource()
                // A prefetch is requested if any source has fewer cached images than
                // prefetchTarget; absent sources count as 0. With target 5 and counts {a=5, b=2},
                // b triggers it.
                val low = sources.any {
                    (counts[it] ?: 0) < settings.prefetchTarget
                }
                if (low) {
                    container.scheduler.enqueuePrefetch()
                }
                val fresh = cache.reserveCount(sources)
                Log.i(
                    TAG, "cycle terminé : fond appliqué " +
                        "${result.width}x${result.height}, $fresh image(s) jamais utilisée(s) en réserve"
                )
                container.cycleLog.record(
                    CycleReport(
                        atEpochMs = appliedAt.toEpochMilli(),
                        outcome = CycleOutcome.APPLIED,
                        detail = "${result.width}x${result.height} px, " +
                            "cible ${settings.target}",
                        description = imageKey?.let { key ->
                            cache.entries().firstOrNull { it.remoteId == key }?.description
                        },
                        sourceId = imageKey?.let { key ->
                            cache.entries().firstOrNull { it.remoteId == key }?.sourceId
                        },
                        reserveAfter = fresh
                    )
                )
                Result.success()
            }
            is ApplyResult.Failure -> {
                // Only the statuses in RETRYABLE retry, and only while attempts is 0, 1 or 2. That
                // allows at most three retries before the failure is recorded and the cycle ends
                // as success.
                val retry = result.reason in RETRYABLE && attempts < MAX_RETRIES
                Log.w(TAG, "cycle en échec (${result.reason}) — " +
                        if (retry) "nouvelle tentative" else "cycle sauté")
                container.cycleLog.record(
                    CycleReport(
                        Instant.now().toEpochMilli(),
                        CycleOutcome.FAILED,
                        "${result.reason} (tentative ${attempts + 1})"
                    )
                )
                if (retry) Result.retry() else Result.success()
            }
        }
    }

    /**
     * Records the empty reserve with reserveAfter 0 and ends the cycle as success.
     */
    private suspend fun emptyReserve(container: AppContainer, sources: Set<String>): Result {
        container.cycleLog.record(
            CycleReport(
                Instant.now().toEpochMilli(),
                CycleOutcome.EMPTY_RESERVE,
                sources.joinToString("+"),
                reserveAfter = 0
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
            ApplyResult.Reason.DECODE_FAILED,
            ApplyResult.Reason.ENCODE_FAILED,
            ApplyResult.Reason.WRITE_FAILED
        )
    }
}
