package com.evtavio.wallpaperswitcher.work

import android.app.WallpaperManager
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import com.evtavio.wallpaperswitcher.appContainer
import com.evtavio.wallpaperswitcher.data.status.CycleOutcome
import java.time.Duration
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The WorkManager jobs as the app's start-up schedules them. WorkManager binds to the first
 * Application of a JVM, so each job has its own test class (one JVM per class).
 */
abstract class WorkerTestBase {
    protected val context: Context = ApplicationProvider.getApplicationContext()
    protected val container get() = context.appContainer
    protected val workManager get() = WorkManager.getInstance(context)

    protected fun awaitUntil(check: suspend () -> Boolean) = runBlocking {
        withTimeout(30_000) {
            while (!check()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
                delay(50)
            }
        }
    }

    protected fun awaitCycle(outcome: CycleOutcome) =
        awaitUntil { container.cycleLog.reports.first().any { it.outcome == outcome } }

    protected fun pending(name: String) =
        workManager.getWorkInfosForUniqueWork(name).get().any { !it.state.isFinished }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WallpaperWorkerTest : WorkerTestBase() {
    @Test
    fun startUpCatchUpAppliesAWallpaper() {
        // The start-up sync queues a catch-up run 5 s later (main-looper time).
        awaitCycle(CycleOutcome.APPLIED)
        assertNotNull(shadowOf(WallpaperManager.getInstance(context)).getBitmap(WallpaperManager.FLAG_SYSTEM))
    }
}

@RunWith(RobolectricTestRunner::class)
class DisabledRotationTest : WorkerTestBase() {
    @Test
    fun catchUpAfterDisablingRecordsDisabled() {
        awaitUntil { pending(ScheduleCoordinator.CATCH_UP_WORK) }
        runBlocking {
            container.settings.setEnabled(false)
            container.scheduler.sync()
        }
        awaitCycle(CycleOutcome.DISABLED)
    }
}

@RunWith(RobolectricTestRunner::class)
class WatchdogWorkerTest : WorkerTestBase() {
    @Test
    fun watchdogReschedulesAMissingRotation() {
        // Once the start-up jobs have run, the rotation and the watchdog both go away.
        awaitCycle(CycleOutcome.APPLIED)
        workManager.cancelUniqueWork(ScheduleCoordinator.WATCHDOG_WORK)
        container.scheduler.cancelRotation()
        awaitUntil { !pending(ScheduleCoordinator.WATCHDOG_WORK) && !pending(ScheduleCoordinator.ROTATION_WORK) }
        // A new watchdog runs at once and finds no rotation.
        container.scheduler.enqueueWatchdog()
        awaitUntil { pending(ScheduleCoordinator.ROTATION_WORK) }
    }
}
