/*
 * A manual change asked for by the widget, the tile or the "change now" shortcut: one
 * ManualWallpaperSwitcher run in the container's scope, then the widgets are refreshed and a
 * broadcast's pending result, if any, is finished.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import com.evtavio.wallpaperswitcher.appContainer
import com.evtavio.wallpaperswitcher.wallpaper.WallpaperSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ChangeRequestAction(
    private val context: Context,
    private val mode: WorkMode,
    private val pendingResult: BroadcastReceiver.PendingResult?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val container = context.appContainer
            ManualWallpaperSwitcher(container.settings, container.cache, container.applier, container.scheduler, container.cycleLog)
                .switchWallpaper(mode, WallpaperSize.current(context))
            WidgetRefresher.refreshWidgets(context)
        } finally {
            pendingResult?.finish()
        }
    }
}

object ChangeRequests {
    /** Lance un changement manuel dans la portée du conteneur, sans attendre. */
    @JvmStatic
    fun requestRun(context: Context, mode: WorkMode) {
        val app = context.applicationContext
        app.appContainer.applicationScope.launch { ChangeRequestAction(app, mode, null).invoke(this) }
    }
}
