/*
 * Checks the unique work "wallpaper-rotation" and asks the container's scheduler to schedule
 * rotation again when no entry exists or every entry has finished. Otherwise it only logs the state of the
 * last entry. It returns success in both cases.
 */
package com.evtavio.wallpaperswitcher.work

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.concurrent.futures.await
import com.evtavio.wallpaperswitcher.appContainer

/**
 * Vérifie que le travail périodique de rotation est planifié et le reprogramme sinon.
 */
class WatchdogWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val appContext = applicationContext
        val container = appContext.appContainer
        // await suspends on the WorkManager future, so the list reflects the state at the
        // time of the check.
        val infos = WorkManager.getInstance(appContext)
            .getWorkInfosForUniqueWork(ScheduleCoordinator.ROTATION_WORK)
            .await()
        when {
            // all on an empty list is true, so the isEmpty check is for readability; cancelled,
            // failed and succeeded entries all count as finished.
            infos.isEmpty() || infos.all { it.state.isFinished } -> {
                Log.w(TAG, "chien de garde : travail périodique absent → reprogrammation")
                container.scheduler.sync()
            }
            else -> Log.i(
                TAG,
                "chien de garde : travail périodique présent (${infos.lastOrNull()?.state})"
            )
        }
        return Result.success()
    }

    companion object {
        private const val TAG = "WallpaperSwitcher"

    }
}
