/*
 * Drives a manual wallpaper change through each of its three entry points: the CHANGE_NOW intent
 * opening MainActivity, the widget's ban broadcast and a click on the quick-settings tile. Each
 * test first puts a reserve image in place with reserveImage. awaitReport then polls the shared
 * cycle log for the report whose detail mentions "manuel". The test checks that report's outcome
 * and that the home wallpaper now shows the reserve image's red pixels.
 */
package com.evtavio.wallpaperswitcher

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.evtavio.wallpaperswitcher.data.cache.ImageCache
import com.evtavio.wallpaperswitcher.data.status.CycleOutcome
import com.evtavio.wallpaperswitcher.data.status.CycleReport
import com.evtavio.wallpaperswitcher.qs.ChangeWallpaperTileService
import com.evtavio.wallpaperswitcher.widget.ChangeWallpaperWidget
import com.evtavio.wallpaperswitcher.work.reserveImage
import com.evtavio.wallpaperswitcher.work.wallpaperIsTheReserveImage
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** "Change now" from the shortcut, the widget and the tile: each runs one manual change. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChangeRequestTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val container get() = context.appContainer

    /** The settings store (and so the cycle log) is one per JVM: a test must not read the last test's report. */
    @Before
    fun clearCycleLog() = runBlocking { container.cycleLog.clear() }

    /**
     * Each pass idles the main looper so posted work such as the toast and broadcast delivery can
     * run, then reads the newest report list. A report whose detail contains "manuel" ends the
     * loop; otherwise it waits 50 ms and tries again, and withTimeout throws after 20 s.
     */
    private fun awaitReport(): CycleReport = runBlocking {
        withTimeout(20_000) {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle()
                container.cycleLog.reports.first().firstOrNull { it.detail?.contains("manuel") == true }?.let { return@withTimeout it }
                delay(50)
            }
            // This line exists only so the block has the type CycleReport; the endless loop never
            // reaches it.
            @Suppress("UNREACHABLE_CODE") error("")
        }
    }

    @Test
    fun shortcutAppliesAReserveImageAndClosesTheTask() {
        reserveImage(context)
        val activity = Robolectric.buildActivity(
            MainActivity::class.java,
            Intent("com.example.wallpaperswitcher.action.CHANGE_NOW"),
        ).setup().get()
        // Setting up the activity with this intent is expected to hand off the change and finish
        // at once, without showing a screen.
        assertTrue(activity.isFinishing)
        assertEquals("Changement de fond d'écran demandé", ShadowToast.getTextOfLatestToast())

        assertEquals(CycleOutcome.APPLIED, awaitReport().outcome)
        assertTrue(wallpaperIsTheReserveImage(context))
    }

    @Test
    fun widgetBanButtonBansTheLastAppliedImageThenChanges() = runBlocking {
        reserveImage(context, "img-1")
        reserveImage(context, "img-2")
        // Marks img-1 as the last applied image, so the ban button targets it and img-2 is the one
        // left to apply.
        container.cache.markApplied("img-1")

        context.sendBroadcast(Intent(context, ChangeWallpaperWidget::class.java).setAction("com.example.wallpaperswitcher.action.widget.BAN_CURRENT"))

        assertTrue(awaitReport().detail!!.contains("image précédente bannie"))
        // Banning also drops the banned image from the cache, not only from rotation.
        assertFalse(container.cache.contains("img-1"))
        assertTrue(wallpaperIsTheReserveImage(context))
    }

    @Test
    fun tileClickShowsTheToastAndChanges() {
        reserveImage(context)
        Robolectric.setupService(ChangeWallpaperTileService::class.java).onClick()
        assertEquals("Changement de fond d'écran demandé", ShadowToast.getTextOfLatestToast())
        assertEquals(CycleOutcome.APPLIED, awaitReport().outcome)
        assertTrue(wallpaperIsTheReserveImage(context))
    }
}
