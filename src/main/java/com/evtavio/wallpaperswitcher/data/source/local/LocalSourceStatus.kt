/*
 * A status has three forms: a reachable server with its parsed health, a failure with a readable
 * reason, or disabled.
 */
package com.evtavio.wallpaperswitcher.data.source.local

/** État du serveur local tel que l'affiche l'application. */
sealed interface LocalSourceStatus {
    data class Ok(val health: SourceHealth) : LocalSourceStatus

    data class Failure(val reason: String) : LocalSourceStatus

    data object Disabled : LocalSourceStatus
}
