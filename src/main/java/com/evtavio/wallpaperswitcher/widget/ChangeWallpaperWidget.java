/*
 * Home-screen widget with change and ban buttons. Updates, option changes and the package-replaced
 * broadcast all just refresh every widget rendering. The two button actions map to WorkMode NEXT
 * or BAN_AND_NEXT. The broadcast is then kept alive with goAsync while a ChangeRequestAction
 * carrying the pending result runs in the app container's scope. Any other action is ignored after
 * the base class has handled it.
 */
package com.evtavio.wallpaperswitcher.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evtavio.wallpaperswitcher.AppContainerKt;

import java.util.Objects;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import unnamed.ChangeRequestAction;
import unnamed.WidgetRefresher;
import unnamed.WorkMode;

/**
 * "Change now" home-screen widget: one button requests an immediate change, the other bans the
 * current wallpaper and moves to the next. The rendering is refreshed on update, when the widget
 * options change and after an app update.
 */
public final class ChangeWallpaperWidget extends AppWidgetProvider {
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        WidgetRefresher.refreshWidgets(context);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetRefresher.refreshWidgets(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget broadcasts to onUpdate and
        // onAppWidgetOptionsChanged before the custom actions are checked.
        super.onReceive(context, intent);
        // MY_PACKAGE_REPLACED arrives after the app has been updated; the rendering is refreshed
        // and no work is requested.
        if (Objects.equals(intent.getAction(), Intent.ACTION_MY_PACKAGE_REPLACED)) {
            Log.i("WallpaperSwitcher", "widget : application mise à jour, rendu rafraîchi");
            WidgetRefresher.refreshWidgets(context);
            return;
        }

        // The change button asks for the next wallpaper, the ban button for ban-and-next;
        // the work itself runs in the background.
        String intentAction = intent.getAction();
        // A null action cannot be switched on, so it returns early.
        if (intentAction == null) {
            return;
        }
        WorkMode action;
        switch (intentAction) {
            case WidgetRefresher.ACTION_CHANGE_NOW:
                action = WorkMode.NEXT;
                break;
            case WidgetRefresher.ACTION_BAN_CURRENT:
                action = WorkMode.BAN_AND_NEXT;
                break;
            // Every other action, including the standard widget broadcasts already handled above,
            // ends here.
            default:
                return;
        }

        Log.i("WallpaperSwitcher", "widget : « " + intent.getAction() + " » demandé");
        // goAsync keeps the broadcast active after onReceive returns, until finish() is called on
        // the pending result; that result is handed to the action below.
        BroadcastReceiver.PendingResult pendingResult = this.goAsync();
        Context ctx = context.getApplicationContext();
        BuildersKt.launch(AppContainerKt.getAppContainer(ctx).getApplicationScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ChangeRequestAction(ctx, action, pendingResult));
    }
}
