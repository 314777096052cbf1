/*
 * Draws one filter chip per AppTab in a row that scrolls sideways, highlights the chip equal to
 * selected, and reports taps through onSelect. It never changes the selection itself, so the
 * caller must pass the new tab back in as selected.
 */
package com.evtavio.wallpaperswitcher.ui

import androidx.annotation.StringRes
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.evtavio.wallpaperswitcher.R

/** Onglets de l'écran principal, dans l'ordre de la rangée. */
enum class AppTab(@StringRes val label: Int) {
    DASHBOARD(R.string.tab_dashboard),
    HISTORY(R.string.tab_history),
    DIAGNOSTICS(R.string.tab_diagnostics),
}

/**
 * Horizontally-scrollable row of [FilterChip]s, one per [AppTab]; the
 * currently selected one is highlighted by Material 3 itself.
 */
@Composable
fun AppTabRow(
    selected: AppTab,
    onSelect: (AppTab) -> Unit,
    modifier: Modifier = Modifier,
) {
    // horizontalScroll comes before padding, so the padding scrolls along with the chips instead
    // of staying fixed at the edges.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Chips follow the declaration order of AppTab.entries, so reordering the enum reorders
        // the row.
        AppTab.entries.forEach { tab ->
            FilterChip(
                selected = selected == tab,
                onClick = { onSelect(tab) },
                label = { Text(stringResource(tab.label)) },
            )
        }
    }
}
