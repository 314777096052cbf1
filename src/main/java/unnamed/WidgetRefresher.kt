/*
 * Redraws the home-screen widgets: their change and ban buttons send the widget's own broadcasts.
 */
package unnamed

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.evtavio.wallpaperswitcher.R
import com.evtavio.wallpaperswitcher.widget.ChangeWallpaperWidget

/**
 * Builds one RemoteViews with both buttons wired and pushes it to the given widget ids. Each
 * button's pending intent is addressed to the widget's own receiver, which tells the two actions
 * apart.
 */
object WidgetRefresher {
    const val ACTION_CHANGE_NOW = "com.example.wallpaperswitcher.action.widget.CHANGE_NOW"
    const val ACTION_BAN_CURRENT = "com.example.wallpaperswitcher.action.widget.BAN_CURRENT"

    @JvmStatic
    fun refreshWidgets(context: Context) = updateWidgets(context, null)

    /** Rafraîchit [appWidgetIds], ou tous les widgets de l'app si `null`. */
    @JvmStatic
    fun updateWidgets(context: Context, appWidgetIds: IntArray?) {
        val manager = AppWidgetManager.getInstance(context) ?: return
        // A null list means every placed instance of ChangeWallpaperWidget, found through its
        // component name.
        val ids = appWidgetIds ?: manager.getAppWidgetIds(ComponentName(context, ChangeWallpaperWidget::class.java))
        if (ids.isEmpty()) return
        // The same views object, with the same two click intents, is applied to every id, so all
        // instances behave alike.
        val views = RemoteViews(context.packageName, R.layout.widget_change)
        views.setOnClickPendingIntent(R.id.widget_change, broadcast(context, ACTION_CHANGE_NOW, 0))
        views.setOnClickPendingIntent(R.id.widget_ban, broadcast(context, ACTION_BAN_CURRENT, 1))
        manager.updateAppWidget(ids, views)
    }

    /**
     * FLAG_UPDATE_CURRENT reuses a matching pending intent rather than making a new one, and
     * FLAG_IMMUTABLE keeps the sender from altering the intent. The request code differs per
     * button.
     */
    private fun broadcast(context: Context, action: String, requestCode: Int): PendingIntent =
        PendingIntent.getBroadcast(
            context,
            requestCode,
            Intent(context, ChangeWallpaperWidget::class.java).setAction(action),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
}
