/*
 * Holds the app container in a Lazy and, in onCreate, reads it to get the application scope,
 * launching the startup action there so the launch itself is not blocked.
 */
package com.evtavio.wallpaperswitcher;

import android.app.Application;
import android.util.Log;

import androidx.work.Configuration;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import unnamed.StartupAction;

/**
 * Application: holds the lazily created app container and, once the process is up,
 * starts the startup work in its scope.
 */
public final class WallpaperSwitcherApp extends Application implements Configuration.Provider {
    /**
     * The container is built on the first getValue call, which onCreate triggers.
     */
    public final Lazy<AppContainer> appComponent = LazyKt.lazy(() -> new AppContainer(this));

    /** The container that every component reaches through {@code context.appContainer}. */
    public final AppContainer getContainer() {
        return appComponent.getValue();
    }

    /** WorkManager is initialised on first use with the default configuration. */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Log.i("WallpaperSwitcher", "Wallpaper Switcher démarre");

        // Startup work runs in the background, without blocking the launch.
        BuildersKt.launch(getContainer().getApplicationScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new StartupAction(this));
    }
}
