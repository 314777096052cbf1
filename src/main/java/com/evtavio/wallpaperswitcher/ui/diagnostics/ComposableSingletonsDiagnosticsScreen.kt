/*
 * Holds two composable lambdas for the diagnostics screen, each created once by
 * composableLambdaInstance under its own numeric key. The first renders
 * DiagnosticsScreen from a bootstrap dashboard state overlaid with sample values and two sample
 * cycle reports. The second ignores its RowScope receiver and shows the clear-log label.
 */
package com.evtavio.wallpaperswitcher.ui.diagnostics

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.stringResource
import com.evtavio.wallpaperswitcher.R
import com.evtavio.wallpaperswitcher.data.status.CycleOutcome
import com.evtavio.wallpaperswitcher.data.status.CycleReport
import com.evtavio.wallpaperswitcher.domain.schedule.Interval
import com.evtavio.wallpaperswitcher.ui.dashboard.DashboardUiState

/**
 * Each composableLambdaInstance result is cast to the exact FunctionN type of its field, so
 * unchecked-cast warnings are suppressed for the whole object.
 */
@Suppress("UNCHECKED_CAST")
object ComposableSingletonsDiagnosticsScreen {
  // Preview of the diagnostics screen with sample data.
  internal val diagnosticsScreenPreview: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -766152035,
      false,
      @Composable { ->
        val state = DashboardUiState.bootstrap()
        // 1,080,000 ms is 18 minutes ago and 4,680,000 ms is 78 minutes ago, so the applied report
        // is the newer one. The second report passes no width and takes that parameter's default.
        val reports =
            listOf(
                CycleReport(
                    atEpochMs =
                        System.currentTimeMillis() - 1_080_000L,
                    outcome =
                        CycleOutcome.APPLIED,
                    detail =
                        "2160x2400 px, cible LOCK",
                    reserveAfter =
                        12,
                ),
                CycleReport(
                    atEpochMs =
                        System.currentTimeMillis() - 4_680_000L,
                    outcome =
                        CycleOutcome.DO_NOT_DISTURB,
                    detail =
                        "mode actif sur le téléphone",
                ),
            )
        // lastCycleAt reuses the 18-minute offset and nextCycleAt is 2,520,000 ms (42 minutes)
        // ahead, so they are 3,600,000 ms apart. historyBytes is 14 × 1,048,576 = 14,680,064. Each
        // currentTimeMillis call is a separate read.
        DiagnosticsScreen(
            state =
                state.copy(
                    sourceCounts =
                        mapOf(
                            "unsplash" to 8,
                            "reddit" to 8,
                        ),
                    interval = Interval.H1,
                    lastAppliedAtMillis = System.currentTimeMillis() - 1_080_000L,
                    nextRunAtMillis = System.currentTimeMillis() + 2_520_000L,
                    cachedImages = 12,
                    cachedImagesTotal = 16,
                    cacheBytes = 14L * 1024 * 1024,
                    rotationEnabled = true,
                    prefetchTarget = 8,
                    cooldownSize = 20,
                    history = emptyList(),
                    bannedImages = 2,
                ),
            reports = reports,
            onClearLog = {
            },
        )
      },
  ) as Function2<Composer, Int, Unit>
  /**
   * Takes the Composer and change Int after its unused RowScope receiver.
   */
  internal val clearLogLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      1295131403,
      false,
      @Composable { _: RowScope ->
        Text(
            stringResource(id = R.string.diagnostics_clear_log),
        )
      },
  ) as Function3<RowScope, Composer, Int, Unit>
}
