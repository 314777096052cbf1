/*
 * Lets the WorkManager jobs scheduled at the app's start-up run under Robolectric and checks what
 * they leave behind in the cycle log, the wallpaper and the image cache. reserveImage puts a red
 * image from an enabled local source into the cache. wallpaperIsTheReserveImage tells that image
 * apart by the home wallpaper's centre pixel. awaitUntil advances main-looper time in 500 ms steps
 * so delayed jobs come due, and each job's class waits for a cycle outcome or for a unique work's
 * pending state.
 */
package com.evtavio.wallpaperswitcher.work

import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import com.evtavio.wallpaperswitcher.appContainer
import com.evtavio.wallpaperswitcher.data.source.freePort
import com.evtavio.wallpaperswitcher.data.source.startStub
import com.evtavio.wallpaperswitcher.data.source.stubImageFolder
import com.evtavio.wallpaperswitcher.data.status.CycleOutcome
import java.io.File
import java.time.Duration
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Puts one solid red 640x1280 image of a configured local source in the reserve, as a prefetch leaves it. */
internal fun reserveImage(context: Context, remoteId: String = "img-1", description: String? = null) {
    // The local source is switched on in settings before its image is committed under the source
    // id "local".
    runBlocking { context.appContainer.settings.setLocalSource(true, "http://127.0.0.1:9", "secret", null) }
    val file = File(context.cacheDir, "$remoteId.png")
    // The image is solid red (200, 40, 40), so even after scaling or cropping, the wallpaper's
    // centre pixel stays red.
    val bitmap = Bitmap.createBitmap(640, 1280, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 40, 40)) }
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    context.appContainer.cache.commit("local", remoteId, "$remoteId.png", 640, 1280, file, description = description)
}

/** Whether the home wallpaper was made from [reserveImage]'s file (red), not the green sample. */
internal fun wallpaperIsTheReserveImage(context: Context): Boolean {
    // If no bitmap was set for FLAG_SYSTEM, the wallpaper cannot be the reserve image, so the
    // function returns false.
    val wallpaper = shadowOf(WallpaperManager.getInstance(context)).getBitmap(WallpaperManager.FLAG_SYSTEM) ?: return false
    val pixel = wallpaper.getPixel(wallpaper.width / 2, wallpaper.height / 2)
    // These thresholds separate the reserve's red from green: (200, 40, 40) passes, and a green
    // pixel fails both tests.
    return Color.red(pixel) > 150 && Color.green(pixel) < 100
}

/**
 * The WorkManager jobs as the app's start-up schedules them. WorkManager binds to the first
 * Application of a JVM, so each job has its own test class (one JVM per class).
 */
abstract class WorkerTestBase {
    protected val context: Context = ApplicationProvider.getApplicationContext()
    protected val container get() = context.appContainer
    protected val workManager get() = WorkManager.getInstance(context)

    /**
     * Each pass moves the looper clock on by 500 ms, so a job delayed by 5 s comes due after about
     * ten passes. withTimeout fails the wait after 30 s of real time.
     */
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

    /**
     * Returns true while any work under this unique name is enqueued, running or blocked, that is,
     * in any state that is not finished.
     */
    protected fun pending(name: String) =
        workManager.getWorkInfosForUniqueWork(name).get().any { !it.state.isFinished }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WallpaperWorkerTest : WorkerTestBase() {
    @Test
    fun startUpCatchUpAppliesAReserveImage() {
        reserveImage(context)
        // The start-up sync queues a catch-up run 5 s later (main-looper time).
        awaitCycle(CycleOutcome.APPLIED)
        assertTrue(wallpaperIsTheReserveImage(context))
    }
}

@RunWith(RobolectricTestRunner::class)
class DisabledRotationTest : WorkerTestBase() {
    @Test
    fun catchUpAfterDisablingRecordsDisabled() {
        // Waits until the start-up sync has queued the catch-up, so the rotation is disabled
        // before that run comes due.
        awaitUntil { pending(ScheduleCoordinator.CATCH_UP_WORK) }
        runBlocking {
            container.settings.setEnabled(false)
            // sync is called after the setting changes; the test then expects the already queued
            // catch-up to record DISABLED.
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
        // Both works are removed, so the wait below starts from a state where neither is pending.
        workManager.cancelUniqueWork(ScheduleCoordinator.WATCHDOG_WORK)
        container.scheduler.cancelRotation()
        awaitUntil { !pending(ScheduleCoordinator.WATCHDOG_WORK) && !pending(ScheduleCoordinator.ROTATION_WORK) }
        // A new watchdog runs at once and finds no rotation.
        container.scheduler.enqueueWatchdog()
        awaitUntil { pending(ScheduleCoordinator.ROTATION_WORK) }
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PrefetchWorkerTest : WorkerTestBase() {
    @Test
    fun prefetchFromTheLocalServerFillsTheReserveAndPurgeKeepsOtherSources() {
        val port = freePort()
        val folder = stubImageFolder(context)
        val (server, _) = startStub("LocalFolderServer", folder.path, port.toString(), "secret")
        // Robolectric's (metered) network is connected but not validated, which WorkManager's constraint needs.
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val validated = ShadowNetworkCapabilities.newInstance()
        listOf(NET_CAPABILITY_INTERNET, NET_CAPABILITY_VALIDATED).forEach { shadowOf(validated).addCapability(it) }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, validated)
        try {
            runBlocking {
                // Allows prefetching over the shadow network, which Robolectric reports as
                // metered.
                container.settings.setPrefetchOnMobileData(true)
                container.settings.setLocalSource(true, "http://127.0.0.1:$port", "secret", null)
                container.scheduler.sync()
            }
            // A source with no images has no key in countsBySource, so a missing "local" entry
            // counts as 0.
            awaitUntil { (container.cache.countsBySource()["local"] ?: 0) > 0 }
        } finally {
            server.destroy()
        }
        val other = File(folder, "sample.png").copyTo(File(context.cacheDir, "other.png"))
        // An entry from a second source, committed straight into the cache, shows whether purging
        // one source leaves the others in place.
        container.cache.commit("reddit", "reddit:1", "reddit-1.png", 64, 64, other)

        container.cache.purgeSource("local")
        // Only the reddit entry remains, so after purgeSource the "local" key is gone from the
        // counts entirely.
        assertEquals(mapOf("reddit" to 1), container.cache.countsBySource())
    }
}
