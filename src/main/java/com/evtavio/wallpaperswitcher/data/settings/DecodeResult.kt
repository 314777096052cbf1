package com.evtavio.wallpaperswitcher.data.settings

/** Résultat de [SettingsSnapshotCodec.decode]. */
sealed interface DecodeResult {
    data class Ok(val snapshot: SettingsSnapshot) : DecodeResult
    data class Malformed(val detail: String) : DecodeResult
}
