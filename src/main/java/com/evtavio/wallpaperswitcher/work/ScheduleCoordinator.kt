/*
 * Keeps WorkManager's wallpaper jobs in line with the stored settings. sync reads the settings
 * once. When rotation is disabled it cancels only the periodic rotation; otherwise it re-enqueues
 * that rotation, adds a one-time catch-up run and the daily watchdog, and, when a source is
 * configured, a prefetch. Every job is unique by name, so repeated syncs replace the rotation but
 * leave a pending catch-up, watchdog or prefetch in place. nextRun watches the rotation job and
 * exposes its next scheduled time.
 */
package com.evtavio.wallpaperswitcher.work

import android.content.Context
import android.util.Log
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.evtavio.wallpaperswitcher.data.settings.RotationSettings
import com.evtavio.wallpaperswitcher.data.settings.SettingsRepository
import com.evtavio.wallpaperswitcher.domain.schedule.SchedulePolicy
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Maps the chosen interval onto a single unique *periodic* request, idempotent by work name, with
 * a flex window from `SchedulePolicy.flexFor`.
 *
 * Alongside the periodic rotation it enqueues a one-time catch-up run, a daily watchdog and a
 * one-time prefetch, each as unique work.
 */
class ScheduleCoordinator(
    context: Context,
    private val settings: SettingsRepository,
    private val workManager: WorkManager = WorkManager.getInstance(context),
) {
    /**
     * Prochaine exécution prévue de la rotation (epoch ms), ou `null` si aucune n'est programmée.
     */
    val nextRun: Flow<Long?> =
        workManager.getWorkInfosForUniqueWorkFlow(ROTATION_WORK).map { infos ->
            infos
                .firstOrNull()
                ?.nextScheduleTimeMillis
                ?.takeIf { it > 0 && it < Long.MAX_VALUE }
        }

    /**
     * Disabling cancels only ROTATION_WORK; a queued catch-up, watchdog or prefetch stays in
     * WorkManager and may still run.
     */
    suspend fun sync() {
        val current = settings.settings.first()
        if (!current.enabled) {
            Log.i(TAG, "rotation désactivée : travail périodique annulé")
            cancelRotation()
            return
        }
        // Because the rotation is enqueued with CANCEL_AND_REENQUEUE, each enabled sync restarts
        // the periodic schedule from now, even when the interval has not changed.
        enqueueRotation(current)
        enqueueCatchUp()
        enqueueWatchdog()
        // Prefetching only makes sense once at least one source is configured.
        if (!current.anySourceConfigured) {
            return
        }
        enqueuePrefetch()
    }

    /**
     * Interval and flex are truncated to whole minutes, so a 2-hour interval becomes 120 minutes
     * and any seconds are dropped; WorkManager raises intervals below its 15-minute minimum.
     */
    fun enqueueRotation(current: RotationSettings) {
        val interval = current.interval.duration
        val flex = SchedulePolicy.flexFor(current.interval)
        val request =
            PeriodicWorkRequestBuilder<WallpaperWorker>(
                    interval.toMinutes(),
                    TimeUnit.MINUTES,
                    flex.toMinutes(),
                    TimeUnit.MINUTES,
                )
                .addTag(TAG_ROTATION)
                .build()

        // CANCEL_AND_REENQUEUE cancels any pending or running rotation before enqueuing this
        // request, so a new interval takes effect at once.
        workManager.enqueueUniquePeriodicWork(
            ROTATION_WORK,
            ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE,
            request,
        )
        Log.i(TAG, "rotation programmée : intervalle=$interval, flexibilité=$flex, cible=${current.target}")
    }

    /**
     * One-time rotation run shortly after a sync; KEEP leaves an already pending catch-up in place.
     */
    fun enqueueCatchUp() {
        // The catch-up shares TAG_ROTATION and WallpaperWorker with the periodic rotation, so
        // lookups by that tag return both kinds of run.
        val request =
            OneTimeWorkRequestBuilder<WallpaperWorker>()
                .setInitialDelay(CATCH_UP_DELAY_SECONDS, TimeUnit.SECONDS)
                .addTag(TAG_ROTATION)
                .build()
        // With KEEP, syncs repeated within the 5-second delay do not push the run back; once the
        // catch-up has finished, the next sync queues a fresh one.
        workManager.enqueueUniqueWork(CATCH_UP_WORK, ExistingWorkPolicy.KEEP, request)
    }

    /**
     * One-time prefetch, restricted to unmetered networks unless prefetching on mobile data is
     * allowed. [replace] replaces a pending prefetch instead of keeping it.
     */
    suspend fun enqueuePrefetch(replace: Boolean = false) {
        // Settings are read again here, so a direct call outside sync still uses the current
        // mobile-data choice.
        val current = settings.settings.first()
        val request =
            OneTimeWorkRequestBuilder<PrefetchWorker>()
                .setConstraints(networkConstraints(current.prefetchOnMobileData))
                .addTag(TAG_PREFETCH)
                .build()
        // Under KEEP, a pending prefetch keeps the network constraint it was built with; replace =
        // true is needed for a changed prefetchOnMobileData to apply before it runs.
        workManager.enqueueUniqueWork(
            "wallpaper-prefetch",
            if (replace) ExistingWorkPolicy.REPLACE else ExistingWorkPolicy.KEEP,
            request,
        )
    }

    /**
     * CONNECTED accepts any network, including metered mobile data; UNMETERED waits for a network
     * that is not metered.
     */
    private fun networkConstraints(allowMetered: Boolean): Constraints {
        return Constraints.Builder()
            .setRequiredNetworkType(
                if (allowMetered) NetworkType.CONNECTED else NetworkType.UNMETERED,
            )
            .build()
    }

    /**
     * KEEP preserves an existing watchdog's schedule, so calling this on every sync does not reset
     * its one-day period.
     */
    fun enqueueWatchdog() {
        val request =
            PeriodicWorkRequestBuilder<WatchdogWorker>(1, TimeUnit.DAYS)
                .addTag(TAG_WATCHDOG)
                .build()
        workManager.enqueueUniquePeriodicWork(
            WATCHDOG_WORK,
            ExistingPeriodicWorkPolicy.KEEP,
            request,
        )
    }

    fun cancelRotation() {
        workManager.cancelUniqueWork(ROTATION_WORK)
    }

    /**
     * Work names identify the unique jobs for enqueue, cancel and the nextRun lookup. Tags group
     * requests, and TAG_ROTATION covers both the periodic and the catch-up runs.
     */
    companion object {
        const val TAG = "WallpaperSwitcher"
        const val ROTATION_WORK = "wallpaper-rotation"
        const val WATCHDOG_WORK = "wallpaper-watchdog"
        const val CATCH_UP_WORK = "wallpaper-catch-up"
        const val TAG_ROTATION = "rotation"
        const val TAG_PREFETCH = "prefetch"
        const val TAG_WATCHDOG = "watchdog"

        /** Delay before the catch-up run starts. */
        private const val CATCH_UP_DELAY_SECONDS = 5L
    }
}
