/*
 * Builds the app's shared services lazily: each one is created on first access and then reused for
 * the life of the container. The settings repository and the cycle log are both built from
 * context.settingsDataStore. Image sources are built from a RotationSettings snapshot passed
 * in by the caller, and all of them share one OkHttpClient. The local source is rebuilt on every
 * call. The remote list is kept in a single-entry cache keyed by the settings it depends on, and a
 * lock guards that cache.
 */
package com.evtavio.wallpaperswitcher

import android.content.Context
import android.util.Log

import com.evtavio.wallpaperswitcher.data.cache.ImageCache
import com.evtavio.wallpaperswitcher.data.settings.RotationSettings
import com.evtavio.wallpaperswitcher.data.settings.SettingsRepository
import com.evtavio.wallpaperswitcher.data.settings.settingsDataStore
import com.evtavio.wallpaperswitcher.data.source.RemoteSource
import com.evtavio.wallpaperswitcher.data.source.local.LocalFolderSource
import com.evtavio.wallpaperswitcher.data.source.local.ServerUrl
import com.evtavio.wallpaperswitcher.data.source.reddit.RedditSource
import com.evtavio.wallpaperswitcher.data.source.unsplash.UnsplashSource
import com.evtavio.wallpaperswitcher.data.status.CycleLogStore
import com.evtavio.wallpaperswitcher.update.PendingUpdateStore
import com.evtavio.wallpaperswitcher.wallpaper.WallpaperApplier
import com.evtavio.wallpaperswitcher.work.ScheduleCoordinator

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

import okhttp3.OkHttpClient

/**
 * Conteneur de dépendances partagé par [WallpaperSwitcherApp] ; tout est
 * construit à la demande ([lazy]).
 */
class AppContainer(private val context: Context) {

    /** Vit autant que le processus. */
    val applicationScope: CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.Default)

    val settings: SettingsRepository by lazy {
        SettingsRepository(context.settingsDataStore)
    }

    val applier: WallpaperApplier by lazy { WallpaperApplier(context) }

    /**
     * Reading scheduler first forces settings to be built too, because the coordinator is
     * constructed with that lazy property.
     */
    val scheduler: ScheduleCoordinator by lazy { ScheduleCoordinator(context, settings) }

    /**
     * Receives the same getSettingsDataStore() accessor as settings, so both stores read from one
     * data store.
     */
    val cycleLog: CycleLogStore by lazy { CycleLogStore(context.settingsDataStore) }

    /** Mise à jour en attente, effacée par UpdateInstallReceiver une fois installée. */
    val updates: PendingUpdateStore by lazy { PendingUpdateStore(context) }

    /** Cache d'images dans filesDir, privé à l'app. */
    val cache: ImageCache by lazy {
        ImageCache(File(context.filesDir, CACHE_DIRECTORY))
    }

    /** Client partagé par toutes les sources. */
    private val httpClient: OkHttpClient by lazy { LocalFolderSource.defaultClient() }

    /**
     * Les sources distantes ne sont reconstruites que si un réglage concerné
     * a changé.
     */
    private var remoteCache: Pair<RemoteKey, List<RemoteSource>>? = null
    /**
     * Monitor for remoteCache, so that checking, building and storing in remoteSources happen as
     * one step; concurrent callers with an unchanged key share a single built list.
     */
    private val remoteCacheLock = Any()

    /**
     * Source locale construite depuis les réglages. `null` si aucun serveur
     * n'est configuré ou si l'adresse saisie n'en est pas une.
     */
    fun localSource(settings: RotationSettings): LocalFolderSource? {
        if (!settings.localSourceConfigured) return null
        // Yields null for unusable input, which the next check turns into a logged skip instead of
        // a failure.
        val serverUrl = ServerUrl.normalize(settings.localSourceUrl)
        if (serverUrl == null) {
            Log.w(TAG, "adresse de serveur invalide, source locale ignorée : « ${settings.localSourceUrl} »")
            return null
        }
        Log.i(TAG, "source locale active : $serverUrl")
        // A new instance is built on each call, unlike the remote sources, but it reuses the
        // shared httpClient.
        return LocalFolderSource(serverUrl, settings.localSourceToken, httpClient)
    }

    /**
     * Sources distantes activées par les réglages, mises en cache tant que
     * les réglages concernés ne changent pas.
     */
    fun remoteSources(settings: RotationSettings): List<RemoteSource> {
        // The access key is blanked to "" while Unsplash is off, so editing an unused key does not
        // force a rebuild. Subreddits are flattened to one string for equality, for example
        // ["wallpapers", "earth"] becomes "wallpapers,earth".
        val key = RemoteKey(
            unsplashEnabled = settings.unsplashConfigured,
            unsplashAccessKey = if (settings.unsplashConfigured) settings.unsplashAccessKey else "",
            unsplashQuery = settings.unsplashQuery,
            unsplashOrientation = settings.unsplashOrientation,
            redditEnabled = settings.redditConfigured,
            redditSubreddits = settings.redditSubredditList.joinToString(","),
            redditSort = settings.redditSort,
            redditWindow = settings.redditWindow,
        )
        synchronized(remoteCacheLock) {
            // Data-class equality compares all eight fields; on a match the exact list built
            // earlier is returned.
            remoteCache?.let { (cachedKey, sources) ->
                if (cachedKey == key) return sources
            }

            // Unsplash comes first, then Reddit. If neither is enabled, an empty list is built and
            // cached like any other result.
            val sources = buildList {
                if (key.unsplashEnabled) {
                    add(
                        UnsplashSource(
                            key.unsplashAccessKey,
                            key.unsplashQuery,
                            key.unsplashOrientation,
                            client = httpClient,
                        ),
                    )
                }
                if (key.redditEnabled) {
                    // Given the original subreddit list from settings, not the joined string held
                    // in the key.
                    add(
                        RedditSource(
                            settings.redditSubredditList,
                            key.redditSort,
                            key.redditWindow,
                            httpClient,
                        ),
                    )
                }
            }
            // Only one entry is kept, so switching between two settings states rebuilds the list
            // each time.
            remoteCache = key to sources
            return sources
        }
    }

    /** Réglages dont dépendent les sources distantes. */
    private data class RemoteKey(
        val unsplashEnabled: Boolean,
        val unsplashAccessKey: String,
        val unsplashQuery: String,
        val unsplashOrientation: String,
        val redditEnabled: Boolean,
        val redditSubreddits: String,
        val redditSort: String,
        val redditWindow: String,
    )

    private companion object {
        const val TAG = "WallpaperSwitcher"

        /**
         * Subdirectory of filesDir that holds cached images.
         */
        const val CACHE_DIRECTORY = "images"
    }
}
