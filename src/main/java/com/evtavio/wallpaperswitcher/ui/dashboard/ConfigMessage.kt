/*
 * A sealed interface, so an exhaustive when over it must handle all six cases.
 */
package com.evtavio.wallpaperswitcher.ui.dashboard

/** Feedback from a config import, export or save. */
sealed interface ConfigMessage {
    data class Exported(val includeSecrets: Boolean) : ConfigMessage

    data object ExportFileFailed : ConfigMessage

    data class Imported(val secretsIncluded: Boolean) : ConfigMessage

    /**
     * Unlike ImportFileFailed, this failure carries a text detail.
     */
    data class ImportFailed(val detail: String) : ConfigMessage

    data object ImportFileFailed : ConfigMessage

    data class Saved(val includeSecrets: Boolean) : ConfigMessage
}
