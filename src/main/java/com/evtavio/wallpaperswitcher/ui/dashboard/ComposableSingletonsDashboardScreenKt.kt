/*
 * Supplies shared composable lambdas for the dashboard: each one renders a single Text, either
 * from a string resource or from a fixed label, plus a preview that renders DashboardScreen with
 * sample state. Because they are top-level vals, each lambda is built once and the same object is
 * passed on every recomposition. Lambdas with a RowScope receiver match Material button content
 * slots, while the plain composable ones match label and title slots. @JvmField exposes each one
 * as a static field with no getter.
 */
package com.evtavio.wallpaperswitcher.ui.dashboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.evtavio.wallpaperswitcher.R
import com.evtavio.wallpaperswitcher.domain.wallpaper.WallpaperTarget
import com.evtavio.wallpaperswitcher.ui.status.DeviceStatus
import com.evtavio.wallpaperswitcher.wallpaper.ApplyResult

/**
 * stringResource resolves during composition, so this label follows the current locale and
 * configuration.
 */
@JvmField
internal val prefetchNow: @Composable RowScope.() -> Unit = @Composable { Text(stringResource(R.string.dashboard_prefetch_now)) }

@JvmField
internal val minus1h: @Composable RowScope.() -> Unit = @Composable { Text("\u22121 h") }

@JvmField
internal val minus30: @Composable RowScope.() -> Unit = @Composable { Text("\u221230") }

@JvmField
internal val plus30: @Composable RowScope.() -> Unit = @Composable { Text("+30") }

@JvmField
internal val plus1h: @Composable RowScope.() -> Unit = @Composable { Text("+1 h") }

/**
 * These step labels are text only; the amount a tap changes comes from whatever onClick they are
 * paired with.
 */
@JvmField
internal val minus4: @Composable RowScope.() -> Unit = @Composable { Text("\u22124") }

@JvmField
internal val minus1: @Composable RowScope.() -> Unit = @Composable { Text("\u22121") }

@JvmField
internal val plus1: @Composable RowScope.() -> Unit = @Composable { Text("+1") }

@JvmField
internal val plus4: @Composable RowScope.() -> Unit = @Composable { Text("+4") }

@JvmField
internal val sourcesPurge: @Composable RowScope.() -> Unit = @Composable { Text(stringResource(R.string.sources_purge)) }

/**
 * This lambda has no RowScope receiver, so it fits slots typed as a plain composable lambda rather
 * than a button's row content.
 */
@JvmField
internal val sourceUnsplashKey: @Composable () -> Unit =
    @Composable { Text(stringResource(R.string.source_unsplash_key)) }

@JvmField
internal val sourceUnsplashQuery: @Composable () -> Unit =
    @Composable { Text(stringResource(R.string.source_unsplash_query)) }

/**
 * This lambda, sourceLocalSaveItem and sourceLocalSaveAction render the same resource but are
 * separate objects, so editing one label leaves the other two unchanged.
 */
@JvmField
internal val sourceLocalSaveButton: @Composable RowScope.() -> Unit =
    @Composable { Text(stringResource(R.string.source_local_save)) }

@JvmField
internal val sourceRedditSubreddits: @Composable () -> Unit =
    @Composable { Text(stringResource(R.string.source_reddit_subreddits)) }

@JvmField
internal val sourceLocalSaveItem: @Composable RowScope.() -> Unit =
    @Composable { Text(stringResource(R.string.source_local_save)) }

@JvmField
internal val sourceLocalUrl: @Composable () -> Unit =
    @Composable { Text(stringResource(R.string.source_local_url)) }

@JvmField
internal val sourceLocalToken: @Composable () -> Unit =
    @Composable { Text(stringResource(R.string.source_local_token)) }

@JvmField
internal val sourceLocalSaveAction: @Composable RowScope.() -> Unit =
    @Composable { Text(stringResource(R.string.source_local_save)) }

@JvmField
internal val sourceLocalTest: @Composable RowScope.() -> Unit =
    @Composable { Text(stringResource(R.string.source_local_test)) }

@JvmField
internal val configExport: @Composable RowScope.() -> Unit =
    @Composable { Text(stringResource(R.string.config_export)) }

@JvmField
internal val configExportFile: @Composable RowScope.() -> Unit =
    @Composable { Text(stringResource(R.string.config_export_file)) }

@JvmField
internal val configImport: @Composable RowScope.() -> Unit =
    @Composable { Text(stringResource(R.string.config_import)) }

@JvmField
internal val configImportTitle: @Composable () -> Unit =
    @Composable { Text(stringResource(R.string.config_import_title)) }

@JvmField
internal val configTitle: @Composable () -> Unit =
    @Composable { Text(stringResource(R.string.config_title)) }

@JvmField
internal val configImportPaste: @Composable RowScope.() -> Unit =
    @Composable { Text(stringResource(R.string.config_import_paste)) }

@JvmField
internal val configImportFile: @Composable RowScope.() -> Unit =
    @Composable { Text(stringResource(R.string.config_import_file)) }

@JvmField
internal val configImportConfirm: @Composable RowScope.() -> Unit =
    @Composable { Text(stringResource(R.string.config_import_confirm)) }

@JvmField
internal val configImportCancel: @Composable RowScope.() -> Unit =
    @Composable { Text(stringResource(R.string.config_import_cancel)) }

// Sample dashboard: next run in 42 minutes, last run 18 minutes ago, last apply succeeded on both screens.
@JvmField
internal val previewDashboardScreen: @Composable () -> Unit = @Composable {
    // Arguments are positional, so the no-op lambdas must match DashboardScreen's parameter order
    // and arity; adding or reordering a parameter there means changing this list too.
    DashboardScreen(
        DashboardUiState.bootstrap().copy(
            nextRunAtMillis = System.currentTimeMillis() + 2520000L,
            lastAppliedAtMillis = System.currentTimeMillis() - 1080000L,
            lastApply = ApplyResult.Success(2160, 2400, WallpaperTarget.BOTH),
        ),
        DeviceStatus(true, false, false),
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        { _, _ -> },
        {},
        { _, _, _, _ -> },
        { _, _, _, _ -> },
        { _, _ -> },
        {},
        { _, _, _ -> },
        {},
        {},
        {},
        {},
        {},
        { _, _ -> },
        {},
        {},
        {},
    )
}
