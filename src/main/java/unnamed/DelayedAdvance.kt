/*
 * Forwards the scroll and fling that a child leaves over to the ScrollHandler held in source, and
 * reports what that handler took, but only while enabled is true; when disabled, or when source
 * is no ScrollHandler, both callbacks report zero consumed.
 */
package unnamed

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity

class DelayedAdvance : NestedScrollConnection {
    var source: Any? = null
    var enabled: Boolean = false

    constructor(source: String, enabled: Boolean) {
        this.enabled = enabled
        this.source = source
    }

    constructor(source: DefaultScrollHandler, enabled: Int) {
        this.source = source
        // Any non-zero value turns the connection on, and 0 leaves it off.
        this.enabled = enabled != 0
    }

    constructor()

    override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
        if (!enabled) return Velocity.Zero
        val handler = source as? ScrollHandler ?: return Velocity.Zero
        // Pendant un lancer en cours, rien n'est consommé ici.
        val remaining = if (handler.flinging) available else handler.fling(available)
        // With 800 available and 300 remaining, 500 is reported as consumed; while flinging,
        // remaining is all of available, so zero is reported.
        return available - remaining
    }

    override fun onPostScroll(
        consumed: Offset,
        available: Offset,
        source: NestedScrollSource,
    ): Offset {
        if (enabled) {
            val handler = this.source as? ScrollHandler ?: return Offset.Zero
            // Leftover scroll is taken only when the state is not already scrolling.
            if (!handler.state.isScrolling()) {
                // The axis value is reversed before dispatch and reversed back afterwards, so the
                // returned offset points the same way as available.
                return handler.toOffset(
                    handler.reverseIfNeeded(
                        handler.state.dispatchDelta(handler.reverseIfNeeded(handler.toAxisValue(available))),
                    ),
                )
            }
        }
        return Offset.Zero
    }
}
