/*
 * Chooses the next wallpaper by narrowing candidates to enabled sources, then to non-blacklisted
 * ids, then softly to ids outside the recent window, and drawing one at random. pick only reads
 * RotationState and returns the candidate without changing any history.
 */
package com.evtavio.wallpaperswitcher.domain.rotation

import kotlin.random.Random
import kotlin.ranges.coerceAtLeast

/**
 * Pure (deterministic, Android-free) rotation-pick policy.
 */
object RotationPolicy {
    /** Default size of the "never repeat within the last N" cooldown window. */
    const val DEFAULT_COOLDOWN_SIZE = 20

    /**
     * Picks one candidate from [candidates] for the next rotation, or null when no
     * usable image exists.
     *
     * Rules:
     *  1. Drop disabled sources ([enabledSources] == null means ALL sources enabled).
     *  2. Drop blacklisted images by [RotationState.blacklist] keyed on
     *     [RotationCandidate.remoteId].
     *  3. Cooldown: prefer candidates whose remoteId is NOT in the first
     *     [cooldownSize] entries of [RotationState.recentlyUsed]; if that filter
     *     empties the pool, fall back to the non-blacklisted pool (still from
     *     enabled sources).
     *  4. Pick uniformly at random from the chosen pool.
     *
     * Determinism: the RNG is injectable via [random], so the selection is
     * reproducible under a seed.
     *
     * Edge cases: empty [candidates] -> null; all candidates disabled or blacklisted
     * -> null (no crash).
     */
    fun pick(
        candidates: List<RotationCandidate>,
        state: RotationState,
        cooldownSize: Int = DEFAULT_COOLDOWN_SIZE,
        enabledSources: Set<String>? = null,
        random: Random = Random.Default,
    ): RotationCandidate? {
        // Rule 1: only enabled sources (null = all).
        val enabled =
            candidates.filter { candidate ->
                enabledSources == null || candidate.sourceId in enabledSources
            }
        // Rule 2: never a blacklisted image.
        val nonBlacklisted = enabled.filter { candidate -> candidate.remoteId !in state.blacklist }
        // Returning here matters because List.random throws on an empty list.
        if (nonBlacklisted.isEmpty()) return null

        // Rule 3: cooldown over the most recent `cooldownSize` recently-used ids.
        val coolingDown =
            state.recentlyUsed
                .take(cooldownSize.coerceAtLeast(0))
                .toSet()
        // A negative cooldownSize is coerced to zero, which leaves the cooldown set empty and
        // disables this filter.
        val outsideCooldown =
            nonBlacklisted.filter { candidate -> candidate.remoteId !in coolingDown }
        // The cooldown is only a preference. If every usable id is recent, the whole
        // non-blacklisted pool is used, and that pool is never empty here.
        val pool = outsideCooldown.ifEmpty { nonBlacklisted }

        // Rule 4: uniform random pick.
        return pool.random(random)
    }
}
