/*
 * Start-up work launched by WallpaperSwitcherApp in the container's scope: the rotation schedule
 * is applied again from the stored settings.
 */
package unnamed

import android.content.Context
import com.evtavio.wallpaperswitcher.appContainer
import kotlinx.coroutines.CoroutineScope

class StartupAction(private val context: Context) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        context.appContainer.scheduler.sync()
    }
}
