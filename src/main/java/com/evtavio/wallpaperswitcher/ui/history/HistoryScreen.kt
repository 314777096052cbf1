/*
 * The history tab: the applied wallpapers newest first, each with its source, description,
 * author, size and date, and the reapply, ban (after a confirm dialog) and open-link actions.
 */
package com.evtavio.wallpaperswitcher.ui.history

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.evtavio.wallpaperswitcher.R
import com.evtavio.wallpaperswitcher.ui.applyFailureText
import com.evtavio.wallpaperswitcher.ui.formatEpochMillis
import com.evtavio.wallpaperswitcher.ui.humanSize
import com.evtavio.wallpaperswitcher.ui.sourceLabel

/** Historique des fonds appliqués. */
@Composable
fun HistoryScreen(
    items: List<HistoryItem>,
    loading: Boolean,
    message: HistoryMessage?,
    onBack: () -> Unit,
    onBan: (String) -> Unit,
    onReapply: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    var banCandidate by remember { mutableStateOf<String?>(null) }
    val uriHandler = LocalUriHandler.current
    Column(modifier.fillMaxSize().padding(horizontal = 20.dp, vertical = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row {
            TextButton(onBack) { Text("←") }
        }
        when (message) {
            is HistoryMessage.Applied -> Text(stringResource(R.string.history_applied, message.width, message.height))
            is HistoryMessage.Failed -> Text(stringResource(applyFailureText(message.reason)), color = MaterialTheme.colorScheme.error)
            HistoryMessage.Banned -> Text(stringResource(R.string.history_banned))
            null -> {}
        }
        if (loading) CircularProgressIndicator()
        if (!loading && items.isEmpty()) {
            Text(stringResource(R.string.history_empty), Modifier.padding(16.dp), style = MaterialTheme.typography.bodyMedium)
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(items, key = { it.remoteId }) { item ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(sourceLabel(item.sourceId), style = MaterialTheme.typography.titleSmall)
                        item.appliedAtMillis?.let { Text(formatEpochMillis(it), style = MaterialTheme.typography.bodySmall) }
                        Text(item.description ?: stringResource(R.string.history_no_description))
                        Text(
                            (item.author?.let { stringResource(R.string.history_author, it) + " · " } ?: "") +
                                "${item.width}x${item.height} px · ${humanSize(item.bytes)}",
                            style = MaterialTheme.typography.bodySmall,
                        )
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            OutlinedButton({ onReapply(item.remoteId) }) { Text(stringResource(R.string.history_reapply)) }
                            OutlinedButton({ banCandidate = item.remoteId }) { Text(stringResource(R.string.history_blacklist)) }
                            item.permalink?.let { link ->
                                TextButton({ uriHandler.openUri(link) }) { Text(stringResource(R.string.history_open_link)) }
                            }
                        }
                    }
                }
            }
        }
    }
    banCandidate?.let { id ->
        AlertDialog(
            onDismissRequest = { banCandidate = null },
            confirmButton = { TextButton({ onBan(id); banCandidate = null }) { Text(stringResource(R.string.history_blacklist_confirm)) } },
            dismissButton = { TextButton({ banCandidate = null }) { Text(stringResource(R.string.history_cancel)) } },
            title = { Text(stringResource(R.string.history_blacklist_title)) },
            text = { Text(stringResource(R.string.history_blacklist_text)) },
        )
    }
}
