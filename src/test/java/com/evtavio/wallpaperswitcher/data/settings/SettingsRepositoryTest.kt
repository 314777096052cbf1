package com.evtavio.wallpaperswitcher.data.settings

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import com.evtavio.wallpaperswitcher.domain.schedule.Interval
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsRepositoryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun editsRoundTripThroughTheDataStore() = runBlocking {
        val repository = SettingsRepository(context.settingsDataStore)
        repository.setEnabled(false)
        repository.setQuietHours(true, -30, 1500)
        repository.setPrefetchTarget(100)
        repository.setInterval(Interval.entries.last())

        val read = repository.settings.first()
        assertEquals(false, read.enabled)
        assertEquals(1410, read.quietHoursStartMinutes)
        assertEquals(60, read.quietHoursEndMinutes)
        assertEquals(64, read.prefetchTarget)
        assertEquals(Interval.entries.last(), read.interval)
    }
}
