/*
 * Turns raw values into French display text: timestamps and byte sizes become strings, and source
 * ids and apply-failure reasons map to string resources. KeyValueRow lays out a label and a value
 * side by side. formatEpochMillis, humanSize and applyFailureText are plain functions, while
 * sourceLabel and KeyValueRow must run inside composition.
 */
package com.evtavio.wallpaperswitcher.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.evtavio.wallpaperswitcher.R
import com.evtavio.wallpaperswitcher.wallpaper.ApplyResult
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Built once and reused, since DateTimeFormatter is immutable and thread-safe. The French locale
 * fixes the month abbreviations whatever the device language is.
 */
private val dateTimeFormatter = DateTimeFormatter.ofPattern("d MMM HH:mm", Locale.FRENCH)

/** Formats an epoch-millis timestamp in the device's default zone, e.g. "5 juil. 14:32". */
fun formatEpochMillis(epochMillis: Long): String =
    dateTimeFormatter.format(Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault()))

/** "859 Ko" under 1 MiB, "12 Mo" otherwise. */
fun humanSize(bytes: Long): String {
    // For example, 880,000 bytes is about 0.84 MiB, so integer division gives "859 Ko". 12,582,912
    // bytes is exactly 12.0 MiB and prints "12 Mo". Ko values are truncated, while Mo values are
    // rounded.
    val mib = bytes / (1024.0 * 1024.0)
    return if (mib < 1) "${bytes / 1024} Ko" else String.format(Locale.FRENCH, "%.0f Mo", mib)
}

/**
 * Any id other than the three listed falls back to the unknown label.
 */
@Composable
fun sourceLabel(sourceId: String): String = stringResource(
    when (sourceId) {
        "reddit" -> R.string.source_label_reddit
        "unsplash" -> R.string.source_label_unsplash
        "local" -> R.string.source_label_local
        else -> R.string.source_label_unknown
    },
)

/** Maps a concrete [ApplyResult.Reason] to the translated message shown to the user. */
fun applyFailureText(reason: ApplyResult.Reason): Int = when (reason) {
    // The when has no else branch, so a new Reason value stops compilation here until it is
    // mapped.
    ApplyResult.Reason.UNSUPPORTED -> R.string.apply_failure_unsupported
    ApplyResult.Reason.NOT_ALLOWED -> R.string.apply_failure_not_allowed
    ApplyResult.Reason.DECODE_FAILED -> R.string.apply_failure_decode
    ApplyResult.Reason.ENCODE_FAILED -> R.string.apply_failure_encode
    ApplyResult.Reason.WRITE_FAILED -> R.string.apply_failure_write
    ApplyResult.Reason.LOCK_NOT_SUPPORTED -> R.string.apply_failure_lock_not_supported
    ApplyResult.Reason.NO_CACHED_IMAGE -> R.string.apply_failure_no_cached_image
}

/**
 * A two-column row: [label] on the left (fixed width, secondary), [value] right
 * next to it.
 */
@Composable
fun KeyValueRow(label: String, value: String, labelWidth: Dp = 150.dp) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            label,
            modifier = Modifier.width(labelWidth),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // weight(1f) gives the value all the width left after the fixed label column, so long
        // values wrap instead of overflowing the row.
        Text(value, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
    }
}
