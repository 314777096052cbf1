package com.evtavio.wallpaperswitcher.domain.rotation

/**
 * The shuffle history the cooldown reads. Pure (no Android types).
 */
data class RotationState(
    /** remoteIds already set, most-recent-first; the cooldown window is recentlyUsed.take(N). */
    val recentlyUsed: List<String> = emptyList(),
    /** remoteIds permanently excluded from rotation. */
    val blacklist: Set<String> = emptySet(),
)
