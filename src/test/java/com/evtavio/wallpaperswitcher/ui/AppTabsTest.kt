/*
 * Drives MainActivity's Compose screens with real clicks and text input, then waits on the app's
 * stores or on screen text for the effect. The cases covered are the interval chip, clearing the
 * cycle log, change now, reapply and ban from history, and saving a local server. The await helper
 * alternates sleeping and waitForIdle until its condition holds, because the stores update off the
 * main thread. createEmptyComposeRule does not start the activity itself, so each test launches
 * MainActivity with ActivityScenario after its setup.
 */
package com.evtavio.wallpaperswitcher.ui

import android.content.Context
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.evtavio.wallpaperswitcher.MainActivity
import com.evtavio.wallpaperswitcher.appContainer
import com.evtavio.wallpaperswitcher.data.source.freePort
import com.evtavio.wallpaperswitcher.data.source.startStub
import com.evtavio.wallpaperswitcher.data.source.stubImageFolder
import com.evtavio.wallpaperswitcher.data.status.CycleOutcome
import com.evtavio.wallpaperswitcher.data.status.CycleReport
import com.evtavio.wallpaperswitcher.domain.schedule.Interval
import com.evtavio.wallpaperswitcher.work.reserveImage
import com.evtavio.wallpaperswitcher.work.wallpaperIsTheReserveImage
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Lets the main looper and the background stores run until [done] holds. */
internal fun ComposeTestRule.await(done: () -> Boolean) {
    // The deadline is fixed when await is first called and counts 10 s of wall-clock time.
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        // Once the deadline passes, check throws IllegalStateException with this message and the
        // test fails.
        check(System.currentTimeMillis() < end) { "condition not met in 10 s" }
        Thread.sleep(50)
        // Calling waitForIdle after the sleep lets Compose and the main looper apply whatever the
        // background work posted, before done is tested again.
        waitForIdle()
    }
}

/** One real action on the dashboard and diagnostics tabs, driven through the screen. */
@RunWith(RobolectricTestRunner::class)
class AppTabsTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val container get() = context.appContainer

    @Test
    fun dashboardIntervalChipIsStored() {
        ActivityScenario.launch(MainActivity::class.java)
        // The chip is scrolled to before the click, since it may lie below the visible part of the
        // dashboard.
        rule.onNodeWithText("30 min").performScrollTo().performClick()
        // The test passes only once the stored interval becomes M30; the value is read from the
        // settings flow, not from the screen.
        rule.await { runBlocking { container.settings.settings.first().interval } == Interval.M30 }
    }

    @Test
    fun diagnosticsClearLogEmptiesTheCycleLog() {
        runBlocking {
            // The two reports are recorded before launch, so the diagnostic tab has entries to
            // clear.
            container.cycleLog.record(CycleReport(1L, CycleOutcome.TOO_SOON))
            container.cycleLog.record(CycleReport(2L, CycleOutcome.APPLIED))
        }
        ActivityScenario.launch(MainActivity::class.java)
        rule.onNodeWithText("Diagnostic").performClick()
        // The tab's content may not be composed right after the click, so the test waits for the
        // button before scrolling to it.
        rule.await { rule.onAllNodesWithText("Effacer le journal", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Effacer le journal").performScrollTo().performClick()
        rule.await { runBlocking { container.cycleLog.reports.first() }.isEmpty() }
        assertEquals(emptyList<CycleReport>(), runBlocking { container.cycleLog.reports.first() })
    }
}

/** The dashboard's change now, in its own class like the history tab: its view model must hold this test's reserve. */
@RunWith(RobolectricTestRunner::class)
class ChangeNowTabTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun dashboardChangeNowAppliesAReserveImage() {
        reserveImage(context)
        ActivityScenario.launch(MainActivity::class.java)
        rule.onNodeWithText("Changer maintenant").performClick()
        // Status text starting with "Fond appliqué :" marks the end of the change; substring
        // matching ignores the image name that follows it.
        rule.await { rule.onAllNodesWithText("Fond appliqué :", substring = true).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(wallpaperIsTheReserveImage(context))
    }
}

/** The history tab's reapply and ban, in its own class: the view model must be the first of its JVM. */
@RunWith(RobolectricTestRunner::class)
class HistoryTabTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val container get() = context.appContainer

    @Test
    fun reapplyThenBanThroughTheConfirmDialog() {
        reserveImage(context, description = "Un phare")
        // Marking img-1 as applied puts it in the history list under its description "Un phare".
        container.cache.markApplied("img-1")
        ActivityScenario.launch(MainActivity::class.java)
        rule.onNodeWithText("Historique").performClick()
        rule.await { rule.onAllNodesWithText("Un phare", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Réappliquer").performClick()
        rule.await { rule.onAllNodesWithText("Fond réappliqué :", substring = true).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(wallpaperIsTheReserveImage(context))
        rule.onNodeWithText("Bannir").performClick()
        rule.onNodeWithText("Bannir cette image ?").assertExists()
        // The first "Bannir" click opens the confirm dialog. The dialog's own button is the last
        // node with that text, so onLast picks it and not the list's button.
        rule.onAllNodesWithText("Bannir").onLast().performClick()
        // The ban must both add the id to the blacklist and remove the image from the cache.
        rule.await { "img-1" in container.cache.blacklist() }
        assertFalse(container.cache.contains("img-1"))
    }
}

/** The dashboard's local source, saved and tested against the stub server, in its own class like the history tab. */
@RunWith(RobolectricTestRunner::class)
class LocalSourceTabTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun savingTheServerShowsItsImageCount() {
        val port = freePort()
        val (server, _) = startStub("LocalFolderServer", stubImageFolder(context).path, port.toString(), "secret")
        try {
            ActivityScenario.launch(MainActivity::class.java)
            rule.onNodeWithText("Adresse du serveur").performScrollTo().performTextInput("http://127.0.0.1:$port")
            rule.onNodeWithText("Jeton").performScrollTo().performTextInput("secret")
            rule.onAllNodesWithText("Enregistrer").onFirst().performScrollTo().performClick()
            // The count of 1 matches the single sample image in the served folder.
            rule.await { rule.onAllNodesWithText("Serveur joignable : 1 images").fetchSemanticsNodes().isNotEmpty() }
        } finally {
            // The server process is destroyed even when a UI wait fails.
            server.destroy()
        }
    }
}
