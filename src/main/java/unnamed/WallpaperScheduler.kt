/*
 * Schedules wallpaper work through WorkManager from the current settings. scheduleRotation reads
 * one settings snapshot. It then either cancels the periodic rotation or re-enqueues it with its
 * flex window, along with a one-off catch-up run, a watchdog and, when sources exist, a prefetch.
 * It refreshes the widget in both cases. enqueuePrefetch builds a single prefetch request whose
 * network constraint follows the metered setting, and the two flows expose the first WorkInfo of
 * each unique work name.
 */
package unnamed

import android.content.Context
import android.util.Log
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.evtavio.wallpaperswitcher.work.PrefetchWorker
import com.evtavio.wallpaperswitcher.work.WallpaperWorker
import com.evtavio.wallpaperswitcher.work.WatchdogWorker
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Planifie la rotation périodique des fonds d'écran et le préchargement.
 */
class WallpaperScheduler(
    context: Context,
    val settings: SettingsRepository,
) {
    val workManager: WorkManager = WorkManager.getInstance(context)
    val appContext: Context = context.applicationContext
    /**
     * Emits null when nothing is enqueued under that name, because firstOrNull is taken on the
     * list.
     */
    val rotationWork = workManager.getWorkInfosForUniqueWorkFlow("wallpaper-rotation").map { it.firstOrNull() }
    val prefetchWork = workManager.getWorkInfosForUniqueWorkFlow("wallpaper-prefetch").map { it.firstOrNull() }

    suspend fun scheduleRotation() {
        // Only the first emission is read, so later settings changes take effect only on another
        // call.
        val currentSettings = settings.settingsFlow.first()
        // Disabling cancels only the periodic rotation, so catch-up and watchdog work already
        // enqueued stay in place.
        if (!currentSettings.rotationEnabled) {
            Log.i("WallpaperSwitcher", "rotation désactivée : travail périodique annulé")
            workManager.cancelUniqueWork("wallpaper-rotation")
        } else {
            val interval = currentSettings.interval
            val intervalDuration = interval.duration
            val flexDuration = flexIntervalOf(interval)

            // Both durations are passed in whole minutes, so toMinutes drops any seconds part.
            val rotationRequest =
                PeriodicWorkRequest.Builder(
                    WallpaperWorker::class.java,
                    intervalDuration.toMinutes(),
                    TimeUnit.MINUTES,
                    flexDuration.toMinutes(),
                    TimeUnit.MINUTES,
                ).addTag("rotation")
                    .build()

            // CANCEL_AND_REENQUEUE replaces any existing schedule, so a changed interval or flex
            // takes effect at once.
            workManager.enqueueUniquePeriodicWork(
                "wallpaper-rotation",
                ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE,
                rotationRequest,
            )

            Log.i("WallpaperSwitcher", "rotation programmée : intervalle=$intervalDuration, flexibilité=$flexDuration, cible=${currentSettings.target}")

            // KEEP stops repeated calls from stacking catch-up runs while one is still pending,
            // and the 5-second delay holds it back briefly after scheduling.
            workManager.enqueueUniqueWork(
                "wallpaper-catch-up",
                ExistingWorkPolicy.KEEP,
                OneTimeWorkRequest.Builder(WallpaperWorker::class.java)
                    .setInitialDelay(5, TimeUnit.SECONDS)
                    .addTag("rotation")
                    .build(),
            )

            // The watchdog runs at WorkManager's minimum periodic interval, and KEEP leaves an
            // existing watchdog schedule untouched.
            workManager.enqueueUniquePeriodicWork(
                "wallpaper-watchdog",
                ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequest.Builder(
                    WatchdogWorker::class.java,
                    PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS,
                    TimeUnit.MILLISECONDS,
                ).addTag("watchdog")
                    .build(),
            )

            val hasSources = currentSettings.sources().ids.isNotEmpty()
            if (hasSources) {
                enqueuePrefetch()
            }
        }

        // A widget failure is logged and swallowed, so it never propagates to the caller after the
        // work is enqueued.
        runCatching { WidgetUpdater.update(appContext, null) }
            .onFailure { Log.w("WallpaperSwitcher", "widget non rafraîchi", it) }
    }

    suspend fun enqueuePrefetch(sourceId: String? = null, replace: Boolean = false) {
        val currentSettings = settings.settingsFlow.first()
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(
                when {
                    // Allowing metered networks accepts any connection; otherwise the prefetch
                    // waits for an unmetered one.
                    currentSettings.allowMetered -> NetworkType.CONNECTED
                    else -> NetworkType.UNMETERED
                },
            )
            .build()

        // Without a sourceId the worker gets empty input, which the log records as all sources.
        val inputData = if (sourceId != null) {
            workDataOf("sourceId" to sourceId)
        } else {
            Data.EMPTY
        }

        val request = OneTimeWorkRequest.Builder(PrefetchWorker::class.java)
            .setConstraints(constraints)
            .setInputData(inputData)
            .addTag("prefetch")
            .build()

        // KEEP ignores this request if a prefetch is already queued or running, while REPLACE
        // cancels that one in favour of this request.
        workManager.enqueueUniqueWork(
            "wallpaper-prefetch",
            if (replace) ExistingWorkPolicy.REPLACE else ExistingWorkPolicy.KEEP,
            request,
        )

        Log.i("WallpaperSwitcher", "préchargement demandé${if (sourceId != null) " ($sourceId)" else " (toutes sources)"}")
    }
}
