/*
 * Runs one action for a source: kind 0 force-replaces its prefetch, and any other kind applies the
 * source through the holder.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class WallpaperSwitchJob(
    val holder: DatabaseHolder,
    val sourceId: String,
    val kind: Byte,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0.toByte() -> holder.container.scheduler().enqueuePrefetch(sourceId, true)
            else -> holder.applySource(sourceId)
        }
    }
}
