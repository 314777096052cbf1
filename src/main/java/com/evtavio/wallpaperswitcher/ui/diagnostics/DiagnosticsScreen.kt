/*
 * Renders a read-only diagnostics page from a DashboardUiState, a list of CycleReport entries and
 * a callback that clears the cycle log. DiagnosticsScreen splits the report list: the first entry
 * feeds the last-cycle card and every later entry feeds the recent-cycles card. The reserve and
 * settings cards only read fields of the state. outcomeLabel and outcomeColor map each
 * CycleOutcome to the text and dot color that both cycle cards share. intervalLabel and
 * formatMinutes turn minute counts into short display strings.
 */
package com.evtavio.wallpaperswitcher.ui.diagnostics

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.evtavio.wallpaperswitcher.R
import com.evtavio.wallpaperswitcher.data.status.CycleOutcome
import com.evtavio.wallpaperswitcher.data.status.CycleReport
import com.evtavio.wallpaperswitcher.domain.schedule.SchedulePolicy
import com.evtavio.wallpaperswitcher.ui.KeyValueRow
import com.evtavio.wallpaperswitcher.ui.formatEpochMillis
import com.evtavio.wallpaperswitcher.ui.humanSize
import com.evtavio.wallpaperswitcher.ui.dashboard.DashboardUiState
import com.evtavio.wallpaperswitcher.ui.theme.WallpaperSwitcherTheme
import com.evtavio.wallpaperswitcher.ui.theme.statusOkColor
import com.evtavio.wallpaperswitcher.ui.theme.statusWarnColor
import java.util.Locale

/** Diagnostics screen: the last cycle and its outcome, recent cycles, the reserve's health, and the chosen settings. */
@Composable
fun DiagnosticsScreen(
    state: DashboardUiState,
    reports: List<CycleReport>,
    onClearLog: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The scroll modifier comes before padding, so the padding is part of the scrolled content
    // rather than a fixed frame. Without verticalScroll, the cards below the fold could not be
    // reached on short screens.
    Column(
        modifier =
            modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(
            stringResource(R.string.diagnostics_title),
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.SemiBold,
        )
        Text(
            stringResource(R.string.diagnostics_subtitle),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // firstOrNull yields null for an empty list, and LastCycleCard shows its no-cycle text in
        // that case. For example, with three reports the first goes here and the other two go to
        // RecentCyclesCard.
        LastCycleCard(reports.firstOrNull())
        // drop(1) returns an empty list when there are zero or one reports, so the recent-cycles
        // card is not drawn at all.
        RecentCyclesCard(reports.drop(1), onClearLog)
        ReserveCard(state)
        SettingsCard(state)
        Text(
            stringResource(R.string.diagnostics_logcat),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Shows the outcome dot, label and time of one report, then its optional detail and description,
 * then the usable-image count left after the cycle.
 */
@Composable
private fun LastCycleCard(report: CycleReport?) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                stringResource(R.string.diagnostics_last_cycle),
                style = MaterialTheme.typography.titleMedium,
            )
            if (report == null) {
                Text(
                    stringResource(R.string.diagnostics_no_cycle),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                Row(verticalAlignment = Alignment.Top) {
                    // The 10 dp dot is pushed down 5 dp because the Row aligns its children to the
                    // top. This keeps the dot roughly level with the first text line instead of
                    // its upper edge.
                    Box(
                        modifier =
                            Modifier
                                .padding(top = 5.dp)
                                .size(10.dp)
                                .background(outcomeColor(report.outcome), CircleShape),
                    )
                    Spacer(Modifier.width(10.dp))
                    Column {
                        Text(
                            outcomeLabel(report.outcome),
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        Text(
                            formatEpochMillis(report.atEpochMs),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        // Detail and description are each drawn only when non-null, so a report
                        // with neither shows just the label and time. The description is inserted
                        // into the apply_description format string, not shown raw.
                        report.detail?.let {
                            Text(
                                it,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                        report.description?.let {
                            Text(
                                stringResource(R.string.apply_description, it),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                }
                // The divider and the usable-images row appear only when reserveAfter is set, so
                // reports without it end right after the text column.
                report.reserveAfter?.let {
                    HorizontalDivider()
                    KeyValueRow(
                        stringResource(R.string.diagnostics_usable),
                        stringResource(R.string.diagnostics_images, it),
                    )
                }
            }
        }
    }
}

/** The cycles before the last one, with a button to clear the log; hidden when there are none. */
@Composable
private fun RecentCyclesCard(
    reports: List<CycleReport>,
    onClearLog: () -> Unit,
) {
    // Returning early emits nothing, so no empty card is shown. Because the clear button lives in
    // this card, it is offered only when the caller passed at least two reports.
    if (reports.isEmpty()) return
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                stringResource(R.string.diagnostics_recent_cycles),
                style = MaterialTheme.typography.titleMedium,
            )
            reports.forEach { report ->
                Row(verticalAlignment = Alignment.Top) {
                    Box(
                        modifier =
                            Modifier
                                .padding(top = 5.dp)
                                .size(10.dp)
                                .background(outcomeColor(report.outcome), CircleShape),
                    )
                    Spacer(Modifier.width(10.dp))
                    // weight(1f) gives the text column the width left after the dot and spacer, so
                    // a long detail wraps inside the card.
                    Column(Modifier.weight(1f)) {
                        Text(
                            formatEpochMillis(report.atEpochMs),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        // Unlike in the last-cycle card, the outcome label text here takes the
                        // same color as its dot.
                        Text(
                            outcomeLabel(report.outcome),
                            style = MaterialTheme.typography.bodySmall,
                            color = outcomeColor(report.outcome),
                        )
                        report.detail?.let {
                            Text(
                                it,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                }
            }
            // The callback is passed straight through and this screen holds no list of its own.
            // The rows disappear only when the caller recomposes with a new reports list.
            TextButton(onClick = onClearLog) {
                Text(stringResource(R.string.diagnostics_clear_log))
            }
        }
    }
}

/**
 * Reports counts and sizes of the image reserve, taken directly from the state without computing
 * anything.
 */
@Composable
private fun ReserveCard(state: DashboardUiState) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                stringResource(R.string.diagnostics_reserve),
                style = MaterialTheme.typography.titleMedium,
            )
            KeyValueRow(
                stringResource(R.string.diagnostics_usable),
                stringResource(
                    R.string.diagnostics_reserve_value,
                    state.cachedImages,
                    state.cachedImagesTotal,
                ),
            )
            // The source ids are fixed here, and a key missing from either map shows as 0. For
            // example, counts {local=4} and totals {local=6, reddit=2} give "local 4/6 · unsplash
            // 0/0 · reddit 0/2". Ids outside these three never appear in this row.
            val sources = listOf("local", "unsplash", "reddit")
            KeyValueRow(
                stringResource(R.string.diagnostics_by_source_ratio),
                sources.joinToString(" · ") { id ->
                    "$id ${state.sourceCounts[id] ?: 0}/${state.sourceTotals[id] ?: 0}"
                },
            )
            // Both byte counts go through humanSize, so the current size and the limit are shown
            // in the same unit style.
            KeyValueRow(
                stringResource(R.string.diagnostics_cache_size),
                stringResource(
                    R.string.diagnostics_cache_value,
                    humanSize(state.cacheBytes),
                    humanSize(state.cacheMaxBytes),
                ),
            )
            KeyValueRow(stringResource(R.string.diagnostics_banned), state.bannedImages.toString())
            KeyValueRow(stringResource(R.string.diagnostics_history), state.history.size.toString())
        }
    }
}

@Composable
private fun SettingsCard(state: DashboardUiState) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                stringResource(R.string.diagnostics_settings),
                style = MaterialTheme.typography.titleMedium,
            )
            // The row shows the chosen interval and the flex window that SchedulePolicy.flexFor
            // derives from it. Both are converted to minutes and formatted by intervalLabel.
            KeyValueRow(
                stringResource(R.string.diagnostics_interval),
                stringResource(
                    R.string.diagnostics_interval_value,
                    intervalLabel(state.interval.minutes.toLong()),
                    intervalLabel(SchedulePolicy.flexFor(state.interval).toMinutes()),
                ),
            )
            // The target's name property is shown as it is, not through a string resource.
            KeyValueRow(stringResource(R.string.diagnostics_target), state.target.name)
            KeyValueRow(
                stringResource(R.string.diagnostics_cooldown),
                stringResource(R.string.diagnostics_images, state.cooldownSize),
            )
            KeyValueRow(
                stringResource(R.string.diagnostics_prefetch),
                stringResource(R.string.diagnostics_images, state.prefetchTarget),
            )
            // The flag chooses between two labels: true selects the any-network text, false
            // selects the unmetered-only text.
            KeyValueRow(
                stringResource(R.string.diagnostics_prefetch_network),
                stringResource(
                    if (state.prefetchOnMobileData) {
                        R.string.diagnostics_prefetch_network_any
                    } else {
                        R.string.diagnostics_prefetch_network_unmetered
                    },
                ),
            )
            KeyValueRow(
                stringResource(R.string.diagnostics_sources),
                state.selectedSources.joinToString(", ").ifBlank {
                    stringResource(R.string.diagnostics_no_selected_source)
                },
            )
            // The start and end times are formatted only when quiet hours are enabled. Otherwise
            // the row shows the disabled text, whatever minutes are stored.
            KeyValueRow(
                stringResource(R.string.diagnostics_quiet_hours),
                if (state.quietHoursEnabled) {
                    stringResource(
                        R.string.diagnostics_quiet_hours_value,
                        formatMinutes(state.quietHoursStartMinutes),
                        formatMinutes(state.quietHoursEndMinutes),
                    )
                } else {
                    stringResource(R.string.diagnostics_disabled)
                },
            )
            KeyValueRow(
                stringResource(R.string.diagnostics_dnd),
                stringResource(if (state.respectDnd) R.string.diagnostics_yes else R.string.diagnostics_no),
            )
            KeyValueRow(
                stringResource(R.string.diagnostics_dynamic_colors),
                stringResource(if (state.dynamicColors) R.string.diagnostics_yes else R.string.diagnostics_no),
            )
            // A null next-run time, and likewise a null last-apply time below, falls back to the
            // none text through the elvis operator.
            KeyValueRow(
                stringResource(R.string.diagnostics_next_run),
                state.nextRunAtMillis?.let { formatEpochMillis(it) }
                    ?: stringResource(R.string.diagnostics_none),
            )
            KeyValueRow(
                stringResource(R.string.diagnostics_last_apply),
                state.lastAppliedAtMillis?.let { formatEpochMillis(it) }
                    ?: stringResource(R.string.diagnostics_none),
            )
        }
    }
}

/**
 * The when has no else branch, so a CycleOutcome value added later must get a string here before
 * this compiles.
 */
@Composable
private fun outcomeLabel(outcome: CycleOutcome): String =
    stringResource(
        when (outcome) {
            CycleOutcome.APPLIED -> R.string.outcome_applied
            CycleOutcome.TOO_SOON -> R.string.outcome_too_soon
            CycleOutcome.DISABLED -> R.string.outcome_disabled
            CycleOutcome.QUIET_HOURS -> R.string.outcome_quiet_hours
            CycleOutcome.DO_NOT_DISTURB -> R.string.outcome_do_not_disturb
            CycleOutcome.EMPTY_RESERVE -> R.string.outcome_empty_reserve
            CycleOutcome.FAILED -> R.string.outcome_failed
            CycleOutcome.INTERRUPTED -> R.string.outcome_interrupted
        },
    )

/**
 * Only APPLIED gets the ok color, and only FAILED and INTERRUPTED get the warning color. The skip
 * outcomes, such as TOO_SOON or QUIET_HOURS, use the neutral variant color through else, and so
 * would any new value.
 */
@Composable
private fun outcomeColor(outcome: CycleOutcome): Color =
    when (outcome) {
        CycleOutcome.APPLIED -> statusOkColor()
        CycleOutcome.FAILED, CycleOutcome.INTERRUPTED -> statusWarnColor()
        else -> MaterialTheme.colorScheme.onSurfaceVariant
    }

/** "3 h", "8 h 30", "45 min". */
private fun intervalLabel(minutes: Long): String =
    when {
        // Values below 60 stay in minutes, so 45 gives "45 min". Whole hours drop the minutes
        // part: 180 gives "3 h".
        minutes < 60 -> "$minutes min"
        // The remaining case keeps both parts: 510 gives 510 / 60 = 8 and 510 % 60 = 30, so "8 h
        // 30".
        minutes % 60L == 0L -> "${minutes / 60L} h"
        else -> "${minutes / 60L} h ${minutes % 60L}"
    }

/**
 * Expects minutes since midnight, so 450 gives "07:30". The fixed locale makes the digits not
 * depend on the device's default locale.
 */
private fun formatMinutes(minutes: Int): String = "%02d:%02d".format(Locale.FRENCH, minutes / 60, minutes % 60)

/**
 * Uses a default state and an empty report list, so the preview shows the no-cycle text and no
 * recent-cycles card. Turning off dynamic color keeps the preview colors independent of the device
 * wallpaper.
 */
@Preview(name = "Diagnostics · light")
@Composable
private fun DiagnosticsScreenPreview() {
    WallpaperSwitcherTheme(dynamicColor = false) {
        DiagnosticsScreen(state = DashboardUiState(), reports = emptyList(), onClearLog = {})
    }
}
