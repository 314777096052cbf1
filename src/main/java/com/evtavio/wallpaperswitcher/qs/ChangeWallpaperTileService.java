/*
 * Quick Settings tile that changes the wallpaper on a single tap. Each time the tile starts
 * listening, its label, icon and active state are set and pushed. A tap launches a wallpaper
 * change in the app container's scope and immediately shows a toast.
 */
package com.evtavio.wallpaperswitcher.qs;

import android.content.Context;
import android.graphics.drawable.Icon;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.widget.Toast;

import com.evtavio.wallpaperswitcher.R;

import com.evtavio.wallpaperswitcher.AppContainerKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import unnamed.ChangeRequestAction;
import unnamed.WorkMode;

/**
 * Tuile des Réglages rapides Android : un seul appui change le fond d'écran, sans dialogue.
 */
public final class ChangeWallpaperTileService extends TileService {
    @Override
    public final void onStartListening() {
        super.onStartListening();
        Tile tile = this.getQsTile();
        // getQsTile can return null; in that case nothing is set.
        if (tile != null) {
            tile.setLabel(this.getString(R.string.tile_label));
            tile.setIcon(Icon.createWithResource(this, R.drawable.ic_tile_change));
            // The tile is always shown as on.
            tile.setState(Tile.STATE_ACTIVE);
            // Changes to the tile are not shown until updateTile pushes them.
            tile.updateTile();
        }

    }

    @Override
    public final void onClick() {
        super.onClick();
        // The background job receives the application context, not the service.
        Context appContext = this.getApplicationContext();
        BuildersKt.launch(AppContainerKt.getAppContainer(appContext).getApplicationScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ChangeRequestAction(appContext, WorkMode.NEXT, null));
        // The toast is shown at once, before the background job has finished.
        Toast.makeText(appContext, this.getString(R.string.tile_change_requested), Toast.LENGTH_SHORT).show();
    }
}
