/*
 * Wraps a Density and adds a one-shot gate. reset() locks the mutex, awaitFinished() suspends
 * until markFinished() or markAborted() unlocks it, and then it reports whether the run finished
 * rather than aborted.
 */
package unnamed

import androidx.compose.ui.unit.Density
import kotlinx.coroutines.sync.Mutex

class GatedFlow(
    val delegate: Density,
) : Density by delegate {
    var finished = false
    var aborted = false
    val mutex = Mutex()

    fun markAborted() {
        aborted = true
        if (mutex.isLocked) mutex.unlock()
    }

    fun markFinished() {
        finished = true
        if (mutex.isLocked) mutex.unlock()
    }

    suspend fun reset() {
        mutex.lock()
        finished = false
        aborted = false
    }

    suspend fun awaitFinished(): Boolean {
        if (!finished && !aborted) {
            // Attend que le verrou soit libéré par markFinished() ou markAborted().
            mutex.lock()
            // Unlocking straight away lets any other waiter pass too.
            mutex.unlock()
        }
        return finished
    }
}
