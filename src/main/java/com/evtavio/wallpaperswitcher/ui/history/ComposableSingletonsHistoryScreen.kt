/*
 * Holds reusable composable lambdas for the history screen, each created once by
 * composableLambdaInstance with its own numeric key and then cast to its FunctionN type. One
 * lambda renders HistoryScreen with two sample entries, the Banned message and no-op callbacks.
 * The others are small text slots for the blacklist dialog title, body and confirm label, and for
 * the cancel, reapply, blacklist and open-link labels. A column-scoped
 * lambda shows the padded empty-history text. Apart from the Composer and change Int, none of them
 * reads any input, so every field can be shared across compositions.
 */
package com.evtavio.wallpaperswitcher.ui.history

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.evtavio.wallpaperswitcher.R

/**
 * Every initializer casts its composableLambdaInstance result to the field's FunctionN type, which
 * is why unchecked-cast warnings are suppressed here.
 */
@Suppress("UNCHECKED_CAST")
object ComposableSingletonsHistoryScreen {
  // Preview of the history screen with sample data.
  internal val historyScreenPreview: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -1264532171,
      false,
      @Composable { ->
        val items =
            listOf(
                HistoryItem(
                    remoteId =
                        "unsplash-1",
                    sourceId =
                        "unsplash",
                    description =
                        "A food cart on a city street at night with people walking nearby",
                    author =
                        "Jordan Mercer",
                    permalink =
                        "https://unsplash.com/photos/xxx",
                    appliedAtMillis =
                        System.currentTimeMillis() - 1_500_000L,
                    width =
                        2160,
                    height =
                        2400,
                    bytes =
                        997_376L,
                ),
                HistoryItem(
                    remoteId =
                        "local-1",
                    sourceId =
                        "local",
                    description =
                        null,
                    author =
                        null,
                    permalink =
                        null,
                    appliedAtMillis =
                        System.currentTimeMillis() - 5_400_000L,
                    width =
                        3840,
                    height =
                        2160,
                    bytes =
                        3_145_728L,
                ),
            )
        // The first sample item was applied 1,500,000 ms (25 minutes) ago and has 997,376 bytes,
        // which is exactly 974 × 1,024. The second was applied 5,400,000 ms (90 minutes) ago and
        // has 3,145,728 bytes, which is 3 × 1,048,576. The second item leaves description, author
        // and pageUrl null, so the screen shows both a fully described entry and a bare one. With
        // loading false and the Banned message set, the list and that message appear together, and
        // the empty back, ban and reapply callbacks mean taps do nothing.
        HistoryScreen(
            items = items,
            loading = false,
            message =
                HistoryMessage.Banned,
            onBack =
                {
                },
            onBan =
                {
                },
            onReapply =
                {
                },
        )
      },
  ) as Function2<Composer, Int, Unit>
  /**
   * Confirm-button text for the blacklist dialog; the RowScope receiver is accepted but unused.
   */
  internal val blacklistConfirmLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -1312155764,
      false,
      @Composable { _: RowScope ->
        Text(
            stringResource(id = R.string.history_blacklist_confirm),
        )
      },
  ) as Function3<RowScope, Composer, Int, Unit>
  /**
   * Takes no receiver, only the Composer and change Int, and shows the blacklist dialog's
   * explanatory body text.
   */
  internal val blacklistText: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -1197399036,
      false,
      @Composable { ->
        Text(
            stringResource(id = R.string.history_blacklist_text),
        )
      },
  ) as Function2<Composer, Int, Unit>
  internal val reapplyLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      1309818182,
      false,
      @Composable { _: RowScope ->
        Text(
            stringResource(id = R.string.history_reapply),
        )
      },
  ) as Function3<RowScope, Composer, Int, Unit>
  /**
   * Receiver-less text slot holding the blacklist dialog title.
   */
  internal val blacklistTitle: Function2<Composer, Int, Unit> = composableLambdaInstance(
      2145736421,
      false,
      @Composable { ->
        Text(
            stringResource(id = R.string.history_blacklist_title),
        )
      },
  ) as Function2<Composer, Int, Unit>
  /**
   * Shows the empty-history message with 16.dp padding on all sides in bodyMedium style; the
   * ColumnScope receiver is not used.
   */
  internal val emptyHistoryText: Function3<ColumnScope, Composer, Int, Unit> = composableLambdaInstance(
      -956646574,
      false,
      @Composable { _: ColumnScope ->
        Text(
            text =
                stringResource(id = R.string.history_empty),
            modifier =
                Modifier.padding(
                    all =
                        16.dp,
                ),
            style =
                MaterialTheme.typography.bodyMedium,
        )
      },
  ) as Function3<ColumnScope, Composer, Int, Unit>
  /**
   * Row-scoped label that offers to blacklist an entry.
   */
  internal val blacklistLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      40979439,
      false,
      @Composable { _: RowScope ->
        Text(
            stringResource(id = R.string.history_blacklist),
        )
      },
  ) as Function3<RowScope, Composer, Int, Unit>
  /**
   * Row-scoped cancel label; it shows only text and runs no action.
   */
  internal val cancelLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      591507914,
      false,
      @Composable { _: RowScope ->
        Text(
            stringResource(id = R.string.history_cancel),
        )
      },
  ) as Function3<RowScope, Composer, Int, Unit>
  /**
   * Row-scoped label for opening an entry's link.
   */
  internal val openLinkLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -901201250,
      false,
      @Composable { _: RowScope ->
        Text(
            stringResource(id = R.string.history_open_link),
        )
      },
  ) as Function3<RowScope, Composer, Int, Unit>
}
