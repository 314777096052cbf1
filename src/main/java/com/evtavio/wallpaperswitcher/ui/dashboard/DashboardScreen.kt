/*
 * The dashboard tab: one scrolling column of cards that shows DashboardUiState and hands every
 * control to the callback passed in; it holds no logic of its own beyond the text typed into its
 * fields and the import confirmation it asks for.
 */
package com.evtavio.wallpaperswitcher.ui.dashboard

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.evtavio.wallpaperswitcher.R
import com.evtavio.wallpaperswitcher.data.settings.RotationSettings
import com.evtavio.wallpaperswitcher.data.settings.SnapshotDocuments
import com.evtavio.wallpaperswitcher.data.source.local.LocalSourceStatus
import com.evtavio.wallpaperswitcher.domain.schedule.Interval
import com.evtavio.wallpaperswitcher.domain.wallpaper.WallpaperTarget
import com.evtavio.wallpaperswitcher.ui.KeyValueRow
import com.evtavio.wallpaperswitcher.ui.applyFailureText
import com.evtavio.wallpaperswitcher.ui.formatEpochMillis
import com.evtavio.wallpaperswitcher.ui.humanSize
import com.evtavio.wallpaperswitcher.ui.sourceLabel
import com.evtavio.wallpaperswitcher.ui.status.DeviceStatus
import com.evtavio.wallpaperswitcher.wallpaper.ApplyResult

@OptIn(ExperimentalLayoutApi::class)
/** Tableau de bord : rotation, réserve, sources, état du téléphone et configuration. */
@Composable
fun DashboardScreen(
    state: DashboardUiState,
    deviceStatus: DeviceStatus,
    onChangeNow: () -> Unit,
    onIntervalChange: (Interval) -> Unit,
    onTargetChange: (WallpaperTarget) -> Unit,
    onPrefetchTargetChange: (Int) -> Unit,
    onPrefetchOnMobileDataChange: (Boolean) -> Unit,
    onRefreshReserve: () -> Unit,
    onDynamicColorsChange: (Boolean) -> Unit,
    onLocalSourceSaved: (String, String) -> Unit,
    onTestLocalSource: () -> Unit,
    onUnsplashSaved: (Boolean, String, String, String) -> Unit,
    onRedditSaved: (Boolean, String, String, String) -> Unit,
    onSourceEnabledChange: (String, Boolean) -> Unit,
    onPurgeSource: (String) -> Unit,
    onQuietHoursChange: (Boolean, Int, Int) -> Unit,
    onRespectDndChange: (Boolean) -> Unit,
    onExportConfiguration: (Boolean) -> Unit,
    onExportHandled: () -> Unit,
    onImportConfiguration: (String) -> Unit,
    onImportConfigurationFromFile: (Uri) -> Unit,
    onSaveConfigurationToFile: (Boolean, Uri) -> Unit,
    onOpenNotificationSettings: () -> Unit,
    onOpenBatterySettings: () -> Unit,
    onOpenWallpaperSettings: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Section(stringResource(R.string.dashboard_rotation)) {
            Button(onClick = onChangeNow, enabled = !state.applying) {
                Text(stringResource(if (state.applying) R.string.dashboard_applying else R.string.shortcut_change_now))
            }
            when (val result = state.lastApply) {
                is ApplyResult.Success -> Text(stringResource(R.string.dashboard_applied, result.width, result.height))
                is ApplyResult.Failure -> Text(stringResource(applyFailureText(result.reason)), color = MaterialTheme.colorScheme.error)
                null -> {}
            }
            state.lastApplyDescription?.let { Text(stringResource(R.string.apply_description, it)) }
            KeyValueRow(stringResource(R.string.diagnostics_next_run), state.nextRunAtMillis?.let { formatEpochMillis(it) } ?: stringResource(R.string.diagnostics_none))
            KeyValueRow(stringResource(R.string.diagnostics_last_apply), state.lastAppliedAtMillis?.let { formatEpochMillis(it) } ?: stringResource(R.string.diagnostics_none))
            Text(stringResource(R.string.diagnostics_interval))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Interval.entries.forEach { interval ->
                    FilterChip(state.interval == interval, { onIntervalChange(interval) }, { Text("${interval.minutes} min") })
                }
            }
            Text(stringResource(R.string.diagnostics_target))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                WallpaperTarget.entries.forEach { target ->
                    FilterChip(state.target == target, { onTargetChange(target) }, { Text(target.name) })
                }
            }
            SwitchRow(stringResource(R.string.diagnostics_quiet_hours), state.quietHoursEnabled) {
                onQuietHoursChange(it, state.quietHoursStartMinutes, state.quietHoursEndMinutes)
            }
            if (state.quietHoursEnabled) {
                QuietBound(state.quietHoursStartMinutes) { onQuietHoursChange(true, state.quietHoursStartMinutes + it, state.quietHoursEndMinutes) }
                QuietBound(state.quietHoursEndMinutes) { onQuietHoursChange(true, state.quietHoursStartMinutes, state.quietHoursEndMinutes + it) }
            }
            SwitchRow(stringResource(R.string.diagnostics_dnd), state.respectDnd, onRespectDndChange)
        }
        Section(stringResource(R.string.diagnostics_reserve)) {
            KeyValueRow(stringResource(R.string.diagnostics_usable), stringResource(R.string.diagnostics_reserve_value, state.cachedImages, state.cachedImagesTotal))
            KeyValueRow(stringResource(R.string.diagnostics_cache_size), stringResource(R.string.diagnostics_cache_value, humanSize(state.cacheBytes), humanSize(state.cacheMaxBytes)))
            KeyValueRow(stringResource(R.string.diagnostics_prefetch), state.prefetchTarget.toString())
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                OutlinedButton({ onPrefetchTargetChange(state.prefetchTarget - 4) }, content = minus4)
                OutlinedButton({ onPrefetchTargetChange(state.prefetchTarget - 1) }, content = minus1)
                OutlinedButton({ onPrefetchTargetChange(state.prefetchTarget + 1) }, content = plus1)
                OutlinedButton({ onPrefetchTargetChange(state.prefetchTarget + 4) }, content = plus4)
            }
            SwitchRow(stringResource(R.string.dashboard_prefetch_mobile), state.prefetchOnMobileData, onPrefetchOnMobileDataChange)
            Button(onClick = onRefreshReserve, content = prefetchNow)
            if (state.prefetchMessage == PrefetchMessage.Requested) Text(stringResource(R.string.dashboard_prefetch_requested))
        }
        Section(stringResource(R.string.diagnostics_sources)) {
            Text(state.sourcesSummary, style = MaterialTheme.typography.bodySmall)
            listOf(RotationSettings.SOURCE_LOCAL, RotationSettings.SOURCE_UNSPLASH, RotationSettings.SOURCE_REDDIT).forEach { id ->
                SwitchRow("${sourceLabel(id)} (${state.sourceCounts[id] ?: 0} / ${state.sourceTotals[id] ?: 0})", id in state.selectedSources) {
                    onSourceEnabledChange(id, it)
                }
                if ((state.sourceTotals[id] ?: 0) > 0) OutlinedButton({ onPurgeSource(id) }, content = sourcesPurge)
            }
            LocalSourceFields(state, onLocalSourceSaved, onTestLocalSource)
            UnsplashFields(state, onUnsplashSaved)
            RedditFields(state, onRedditSaved)
        }
        Section(stringResource(R.string.dashboard_device)) {
            DeviceRow(stringResource(R.string.dashboard_notifications), deviceStatus.notificationsEnabled, onOpenNotificationSettings)
            DeviceRow(stringResource(R.string.dashboard_battery), deviceStatus.batteryUnrestricted, onOpenBatterySettings)
            DeviceRow(stringResource(R.string.dashboard_wallpaper_service), deviceStatus.wallpaperServiceConfigured, onOpenWallpaperSettings)
            if (deviceStatus.doNotDisturbActive) Text(stringResource(R.string.outcome_do_not_disturb))
            SwitchRow(stringResource(R.string.diagnostics_dynamic_colors), state.dynamicColors, onDynamicColorsChange)
        }
        ConfigurationSection(state, onExportConfiguration, onExportHandled, onImportConfiguration, onImportConfigurationFromFile, onSaveConfigurationToFile)
    }
}

@Composable
private fun Section(title: String, content: @Composable ColumnScope.() -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            content()
        }
    }
}

@Composable
private fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        Switch(checked, onChange)
    }
}

@Composable
private fun DeviceRow(label: String, ok: Boolean, onFix: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        if (ok) Text(stringResource(R.string.diagnostics_yes)) else TextButton(onFix) { Text(stringResource(R.string.dashboard_fix)) }
    }
}

/** Borne d'heures calmes, décalée par pas de 30 min ou d'une heure. */
@Composable
private fun QuietBound(minutes: Int, onShift: (Int) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        Text("%02d:%02d".format(minutes / 60, minutes % 60))
        TextButton({ onShift(-60) }, content = minus1h)
        TextButton({ onShift(-30) }, content = minus30)
        TextButton({ onShift(30) }, content = plus30)
        TextButton({ onShift(60) }, content = plus1h)
    }
}

@Composable
private fun LocalSourceFields(state: DashboardUiState, onSaved: (String, String) -> Unit, onTest: () -> Unit) {
    var url by rememberSaveable(state.localSourceUrl) { mutableStateOf(state.localSourceUrl) }
    var token by rememberSaveable(state.localSourceToken) { mutableStateOf(state.localSourceToken) }
    Text(stringResource(R.string.source_label_local), style = MaterialTheme.typography.titleSmall)
    OutlinedTextField(url, { url = it }, Modifier.fillMaxWidth(), label = sourceLocalUrl, singleLine = true)
    OutlinedTextField(token, { token = it }, Modifier.fillMaxWidth(), label = sourceLocalToken, singleLine = true)
    state.localSourceFolder?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Button({ onSaved(url, token) }, content = sourceLocalSaveButton)
        OutlinedButton(onTest, enabled = !state.testingSource, content = sourceLocalTest)
    }
    when (val status = state.localSourceStatus) {
        is LocalSourceStatus.Ok -> Text(stringResource(R.string.dashboard_local_ok, status.health.imagesTotal))
        is LocalSourceStatus.Failure -> Text(status.reason, color = MaterialTheme.colorScheme.error)
        LocalSourceStatus.Disabled -> Text(stringResource(R.string.diagnostics_disabled))
        null -> {}
    }
}

@Composable
private fun UnsplashFields(state: DashboardUiState, onSaved: (Boolean, String, String, String) -> Unit) {
    var key by rememberSaveable(state.unsplashAccessKey) { mutableStateOf(state.unsplashAccessKey) }
    var query by rememberSaveable(state.unsplashQuery) { mutableStateOf(state.unsplashQuery) }
    var orientation by rememberSaveable(state.unsplashOrientation) { mutableStateOf(state.unsplashOrientation) }
    Text(stringResource(R.string.source_label_unsplash), style = MaterialTheme.typography.titleSmall)
    OutlinedTextField(key, { key = it }, Modifier.fillMaxWidth(), label = sourceUnsplashKey, singleLine = true)
    OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth(), label = sourceUnsplashQuery, singleLine = true)
    Choices(RotationSettings.UNSPLASH_ORIENTATIONS, orientation) { orientation = it }
    Button({ onSaved(state.unsplashEnabled || key.isNotBlank(), key, query, orientation) }, content = sourceLocalSaveItem)
}

@Composable
private fun RedditFields(state: DashboardUiState, onSaved: (Boolean, String, String, String) -> Unit) {
    var subreddits by rememberSaveable(state.redditSubreddits) { mutableStateOf(state.redditSubreddits) }
    var sort by rememberSaveable(state.redditSort) { mutableStateOf(state.redditSort) }
    var window by rememberSaveable(state.redditWindow) { mutableStateOf(state.redditWindow) }
    Text(stringResource(R.string.source_label_reddit), style = MaterialTheme.typography.titleSmall)
    OutlinedTextField(subreddits, { subreddits = it }, Modifier.fillMaxWidth(), label = sourceRedditSubreddits, singleLine = true)
    Choices(RotationSettings.REDDIT_SORTS, sort) { sort = it }
    Choices(RotationSettings.REDDIT_WINDOWS, window) { window = it }
    Button({ onSaved(state.redditEnabled || subreddits.isNotBlank(), subreddits, sort, window) }, content = sourceLocalSaveAction)
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun Choices(values: List<String>, selected: String, onSelect: (String) -> Unit) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        values.forEach { FilterChip(it == selected, { onSelect(it) }, { Text(it) }) }
    }
}

/** Export (texte copié ou fichier) et import (texte collé ou fichier), avec confirmation. */
@Composable
private fun ConfigurationSection(
    state: DashboardUiState,
    onExport: (Boolean) -> Unit,
    onExportHandled: () -> Unit,
    onImport: (String) -> Unit,
    onImportFile: (Uri) -> Unit,
    onSaveFile: (Boolean, Uri) -> Unit,
) {
    var includeSecrets by remember { mutableStateOf(false) }
    var pasted by remember { mutableStateOf("") }
    var pendingImport by remember { mutableStateOf<(() -> Unit)?>(null) }
    val clipboard = LocalClipboardManager.current
    val saveLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument(SnapshotDocuments.MIME_TYPE)) { uri ->
        uri?.let { onSaveFile(includeSecrets, it) }
    }
    val openLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { pendingImport = { onImportFile(it) } }
    }
    state.pendingExport?.let {
        clipboard.setText(AnnotatedString(it))
        onExportHandled()
    }
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            configTitle()
            SwitchRow(stringResource(R.string.config_include_secrets), includeSecrets) { includeSecrets = it }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton({ onExport(includeSecrets) }, content = configExport)
                OutlinedButton({ saveLauncher.launch("wallpaper-switcher.json") }, content = configExportFile)
            }
            OutlinedTextField(pasted, { pasted = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.config_import_hint)) })
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton({ pasted = clipboard.getText()?.text.orEmpty() }, content = configImportPaste)
                OutlinedButton({ val json = pasted; pendingImport = { onImport(json) } }, enabled = pasted.isNotBlank(), content = configImport)
                OutlinedButton({ openLauncher.launch(arrayOf(SnapshotDocuments.MIME_TYPE, "text/*")) }, content = configImportFile)
            }
            state.configMessage?.let { Text(configMessageText(it)) }
        }
    }
    pendingImport?.let { confirm ->
        AlertDialog(
            onDismissRequest = { pendingImport = null },
            confirmButton = { TextButton({ confirm(); pendingImport = null }, content = configImportConfirm) },
            dismissButton = { TextButton({ pendingImport = null }, content = configImportCancel) },
            title = configImportTitle,
            text = { Text(stringResource(R.string.config_import_text)) },
        )
    }
}

@Composable
private fun configMessageText(message: ConfigMessage): String = when (message) {
    is ConfigMessage.Exported -> stringResource(R.string.config_exported)
    ConfigMessage.ExportFileFailed -> stringResource(R.string.config_export_file_failed)
    is ConfigMessage.Imported -> stringResource(R.string.config_imported)
    is ConfigMessage.ImportFailed -> stringResource(R.string.config_import_failed, message.detail)
    ConfigMessage.ImportFileFailed -> stringResource(R.string.config_import_file_failed)
    is ConfigMessage.Saved -> stringResource(R.string.config_saved)
}
