/*
 * Holds the app component in a LazyValue and, in onCreate, reads it to get the runtime scope,
 * launching the startup action there so the launch itself is not blocked.
 */
package com.evtavio.wallpaperswitcher;

import android.app.Application;
import android.util.Log;

import unnamed.AppComponentInitializer;
import unnamed.LazyValue;
import unnamed.ObjectEquals;
import unnamed.StartupAction;
import unnamed.SwitcherRuntime;

/**
 * Application: holds the lazily created app component and, once the process is up,
 * starts the startup work in its scope.
 */
public final class WallpaperSwitcherApp extends Application {
    /**
     * The component is built on the first getValue call, which onCreate triggers.
     */
    public final LazyValue appComponent = new LazyValue(new AppComponentInitializer(this, (byte) 19));

    @Override
    public final void onCreate() {
        super.onCreate();
        Log.i("WallpaperSwitcher", "Wallpaper Switcher démarre");

        // Startup work runs in the background, without blocking the launch.
        ObjectEquals.launch(((SwitcherRuntime) appComponent.getValue()).scope, null, null, new StartupAction(this, null, (byte) 3), 3);
    }
}
