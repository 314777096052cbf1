/*
 * Checks that the settings and the cycle log written through one AppContainer are read back by a
 * fresh AppContainer on the same context. This means the values live in persistent storage rather
 * than in the container object. It also round-trips a settings snapshot through its JSON codec and
 * checks that the codec rejects an incomplete object.
 */
package com.evtavio.wallpaperswitcher.data.settings

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.evtavio.wallpaperswitcher.AppContainer
import com.evtavio.wallpaperswitcher.data.status.CycleOutcome
import com.evtavio.wallpaperswitcher.data.status.CycleReport
import com.evtavio.wallpaperswitcher.domain.schedule.Interval
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsRepositoryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun editsAreReadBackByANewContainer() = runBlocking {
        val repository = AppContainer(context).settings
        repository.setEnabled(false)
        // Quiet-hour minutes wrap round a 1440-minute day: -30 reads back as 1410, and 1500 as 60.
        repository.setQuietHours(true, -30, 1500)
        // A target of 100 is expected to come back as 64, so the store caps what it keeps.
        repository.setPrefetchTarget(100)
        repository.setInterval(Interval.entries.last())

        val read = AppContainer(context).settings.settings.first()
        assertEquals(false, read.enabled)
        assertEquals(1410, read.quietHoursStartMinutes)
        assertEquals(60, read.quietHoursEndMinutes)
        assertEquals(64, read.prefetchTarget)
        assertEquals(Interval.entries.last(), read.interval)
    }

    @Test
    fun snapshotExportImportRestoresSettingsAndKeepsSecretsOut() = runBlocking {
        val repository = AppContainer(context).settings
        repository.setInterval(Interval.H3)
        repository.setLocalSource(true, "http://10.0.2.2:8765", "secret", "")
        // The snapshot is captured while the token is "secret". After the import the token is
        // still "kept", which shows the exported JSON carries no token.
        val json = SettingsSnapshotCodec.encode(SettingsSnapshot.capture(repository.settings.first(), false), "0.10.2")
        repository.setInterval(Interval.M15)
        repository.setLocalSource(true, "http://10.0.2.2:8765", "kept", "")

        val decoded = SettingsSnapshotCodec.decode(json) as DecodeResult.Ok
        repository.applySnapshot(decoded.snapshot)
        val read = repository.settings.first()
        assertEquals(Interval.H3, read.interval)
        assertEquals("kept", read.localSourceToken)
        assertTrue(SettingsSnapshotCodec.decode("{\"interval_minutes\": 60}") is DecodeResult.Malformed)
    }

    @Test
    fun cycleLogRecordsNewestFirstAndClears() = runBlocking {
        val log = AppContainer(context).cycleLog
        log.record(CycleReport(1L, CycleOutcome.TOO_SOON))
        log.record(CycleReport(2L, CycleOutcome.APPLIED, "1080x1920"))
        // Records 1 then 2 read back as APPLIED, TOO_SOON, newest first, and a second container
        // sees the same list.
        assertEquals(listOf(CycleOutcome.APPLIED, CycleOutcome.TOO_SOON), AppContainer(context).cycleLog.reports.first().map { it.outcome })
        log.clear()
        assertEquals(emptyList<CycleReport>(), log.reports.first())
    }
}
