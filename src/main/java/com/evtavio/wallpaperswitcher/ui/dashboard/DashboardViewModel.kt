/*
 * Builds the dashboard screen state and carries out its actions: changing the wallpaper now,
 * reapplying or banning history images, editing sources and schedule settings, and exporting or
 * importing the configuration. Persisted settings, the scheduler's next run, a cache snapshot
 * re-read every three seconds and a set of private MutableStateFlows are merged by nested combine
 * calls into one uiState. Each action launches a coroutine in viewModelScope. It writes through
 * the settings store, the cache or the scheduler, then reports back by setting one of those
 * private flows, which flows on into uiState. The applying flag is shared by onChangeNow and
 * onReapply, so only one manual apply runs at a time.
 */
package com.evtavio.wallpaperswitcher.ui.dashboard

import android.app.Application
import android.net.Uri
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.evtavio.wallpaperswitcher.BuildConfig
import com.evtavio.wallpaperswitcher.R
import com.evtavio.wallpaperswitcher.appContainer
import com.evtavio.wallpaperswitcher.data.cache.ImageCache
import com.evtavio.wallpaperswitcher.data.settings.DecodeResult
import com.evtavio.wallpaperswitcher.data.settings.RotationSettings
import com.evtavio.wallpaperswitcher.data.settings.SettingsSnapshot
import com.evtavio.wallpaperswitcher.data.settings.SettingsSnapshotCodec
import com.evtavio.wallpaperswitcher.data.source.local.LocalSourceStatus
import com.evtavio.wallpaperswitcher.data.source.local.ServerUrl
import com.evtavio.wallpaperswitcher.data.status.CycleReport
import com.evtavio.wallpaperswitcher.domain.rotation.RotationPolicy
import com.evtavio.wallpaperswitcher.domain.schedule.Interval
import com.evtavio.wallpaperswitcher.domain.wallpaper.WallpaperTarget
import com.evtavio.wallpaperswitcher.ui.history.HistoryItem
import com.evtavio.wallpaperswitcher.ui.history.HistoryMessage
import com.evtavio.wallpaperswitcher.wallpaper.ApplyResult
import com.evtavio.wallpaperswitcher.wallpaper.ImageOrigin
import com.evtavio.wallpaperswitcher.wallpaper.WallpaperSize
import com.evtavio.wallpaperswitcher.work.PrefetchWorker
import java.io.File
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Assemble l'état du tableau de bord : les préférences, la prochaine exécution planifiée,
 * l'état du cache et l'état « changer maintenant ». Porte aussi les actions de l'écran
 * (sources, réserve, historique, export/import de la configuration).
 */
class DashboardViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Shared app container. It provides the settings store, cache, scheduler, applier, cycle log
     * and local source factory used by every action below.
     */
    private val container = application.appContainer
    /**
     * True while onChangeNow or onReapply is running. Both check it on entry and return at once
     * when it is set, and each exit path resets it.
     */
    private val applying = MutableStateFlow(false)
    /**
     * Result of the last "change now". It is null while an apply is running and before the first
     * apply, so the UI shows no stale result.
     */
    private val lastApply = MutableStateFlow<ApplyResult?>(null)
    /** Description de la dernière application (crédit), si elle vient de la source. */
    private val lastApplyDescription = MutableStateFlow<String?>(null)
    /**
     * Outcome of the last local-server test or save validation. Saving the other sources' settings
     * resets it to null.
     */
    private val sourceStatus = MutableStateFlow<LocalSourceStatus?>(null)
    /**
     * Guard for testLocalSource, so a second tap during a test starts no second health check.
     */
    private val testingSource = MutableStateFlow(false)
    /**
     * Exported JSON waiting to be shared. The UI must call onExportHandled to clear it, or the
     * same string stays in uiState.
     */
    private val pendingExport = MutableStateFlow<String?>(null)
    /**
     * One-shot feedback for export, save-to-file and import. It is overwritten by the next
     * configuration action and never cleared here.
     */
    private val configMessage = MutableStateFlow<ConfigMessage?>(null)
    /**
     * Feedback for reapply and ban actions on history entries.
     */
    private val historyMessage = MutableStateFlow<HistoryMessage?>(null)
    /**
     * "Refresh requested" banner. prefetchMessageJob clears it after PREFETCH_MESSAGE_MS.
     */
    private val prefetchMessage = MutableStateFlow<PrefetchMessage?>(null)
    /**
     * Timer that hides the prefetch banner. It is kept so a new tap can cancel the old timer and
     * restart the countdown.
     */
    private var prefetchMessageJob: Job? = null

    /**
     * Groups the apply and source-test flows into one value, so each combine call stays within the
     * typed overloads, which take at most five flows.
     */
    internal data class Extras(
        val applying: Boolean,
        val lastApply: ApplyResult?,
        val sourceStatus: LocalSourceStatus?,
        val testing: Boolean,
        val description: String?,
    )

    /**
     * Groups the export, configuration and message flows for the same reason as Extras.
     */
    internal data class ConfigExtras(
        val export: String?,
        val message: ConfigMessage?,
        val historyMessage: HistoryMessage?,
        val prefetchMessage: PrefetchMessage?,
    )

    /**
     * Emits a new Extras each time any of its five flows changes, once all five have a value.
     * MutableStateFlows always have one, so it emits as soon as it is collected.
     */
    private val applyExtras: Flow<Extras> = combine(
        applying, lastApply, sourceStatus, testingSource, lastApplyDescription,
    ) { applying, lastApply, sourceStatus, testing, description ->
        Extras(
            applying = applying,
            lastApply = lastApply,
            sourceStatus = sourceStatus,
            testing = testing,
            description = description,
        )
    }

    /**
     * Same pattern for the four message and export flows.
     */
    private val configExtras: Flow<ConfigExtras> = combine(
        pendingExport, configMessage, historyMessage, prefetchMessage,
    ) { export, message, history, prefetch ->
        ConfigExtras(
            export = export,
            message = message,
            historyMessage = history,
            prefetchMessage = prefetch,
        )
    }

    /**
     * Pairs both groups so uiState can take them as a single input beside the settings, next-run
     * and cache flows.
     */
    private val uiExtras: Flow<Pair<Extras, ConfigExtras>> = combine(applyExtras, configExtras) { a, b -> a to b }

    /**
     * Snapshot of cache figures taken on one poll tick. counts and totals are keyed by source id.
     */
    internal data class CacheInfo(
        val counts: Map<String, Int>,
        val totals: Map<String, Int>,
        val total: Int,
        val bytes: Long,
        val reserve: Int,
        val history: List<HistoryItem>,
        val banned: Int,
    )

    /** État du cache : réserve et total par source, poids total, historique local et images bannies. */
    private val cacheInfo: Flow<CacheInfo> = flow {
        // Rafraîchissement périodique (3 s) : la réserve se remplit toute seule
        // pendant un préchargement, sans relancer Changer.
        while (true) {
            // The cache is read fresh on each tick, so the figures follow images added by a
            // background prefetch without any explicit notification.
            val cache = container.cache
            // Enabled source ids come from the current settings on each tick. The reserve total
            // then counts only enabled sources, while counts and totals cover every source in the
            // cache.
            val enabled = container.settings.settings.first().enabledSourceIds
            emit(
                CacheInfo(
                    counts = cache.reserveCountsBySource(),
                    totals = cache.countsBySource(),
                    total = cache.count,
                    bytes = cache.totalBytes,
                    reserve = cache.reserveCount(enabled),
                    history = cache.historyEntries().map { it.toHistoryItem() },
                    banned = cache.blacklist().size,
                ),
            )
            // Waits CACHE_POLL_MS between snapshots. The loop ends only when collection stops,
            // which happens when uiState's sharing stops about five seconds after the last
            // subscriber leaves.
            delay(CACHE_POLL_MS)
        }
    }

    /**
     * Merges the settings, next run and all UI extras into one DashboardUiState. It re-emits on
     * every settings change, state-flow change and three-second cache tick. Until the first
     * combined value arrives, collectors see DashboardUiState.bootstrap(). enabledSourceIds is
     * sorted, so the displayed order does not depend on the order of the stored set.
     */
    val uiState: StateFlow<DashboardUiState> = combine(
        container.settings.settings,
        container.scheduler.nextRun,
        combine(uiExtras, cacheInfo) { (extras, configExtras), cache -> Triple(extras, configExtras, cache) },
    ) { settings, nextRun, (extras, configExtras, cache) ->
        DashboardUiState(
            rotationEnabled = settings.enabled,
            interval = settings.interval,
            target = settings.target,
            sourcesSummary = sourcesSummary(settings),
            selectedSources = settings.enabledSourceIds.sorted(),
            nextRunAtMillis = nextRun,
            lastAppliedAtMillis = settings.lastAppliedAt?.toEpochMilli(),
            cachedImages = cache.reserve,
            cacheBytes = cache.bytes,
            cachedImagesTotal = cache.total,
            sourceCounts = cache.counts,
            sourceTotals = cache.totals,
            applying = extras.applying,
            lastApply = extras.lastApply,
            lastApplyDescription = extras.description,
            quietHoursEnabled = settings.quietHoursEnabled,
            quietHoursStartMinutes = settings.quietHoursStartMinutes,
            quietHoursEndMinutes = settings.quietHoursEndMinutes,
            respectDnd = settings.respectDnd,
            cacheMaxBytes = settings.cacheMaxBytes,
            prefetchTarget = settings.prefetchTarget,
            prefetchOnMobileData = settings.prefetchOnMobileData,
            cooldownSize = settings.cooldownSize,
            dynamicColors = settings.dynamicColors,
            history = cache.history,
            bannedImages = cache.banned,
            pendingExport = configExtras.export,
            configMessage = configExtras.message,
            historyMessage = configExtras.historyMessage,
            prefetchMessage = configExtras.prefetchMessage,
            localSourceEnabled = settings.localSourceEnabled,
            localSourceUrl = settings.localSourceUrl,
            localSourceToken = settings.localSourceToken,
            localSourceFolder = settings.localSourceFolder,
            localSourceStatus = extras.sourceStatus,
            testingSource = extras.testing,
            unsplashEnabled = settings.unsplashEnabled,
            unsplashAccessKey = settings.unsplashAccessKey,
            unsplashQuery = settings.unsplashQuery,
            unsplashOrientation = settings.unsplashOrientation,
            redditEnabled = settings.redditEnabled,
            redditSubreddits = settings.redditSubreddits,
            redditSort = settings.redditSort,
            redditWindow = settings.redditWindow,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS), DashboardUiState.bootstrap())

    /** Résultats des cycles de rotation automatique. */
    val cycleReports: StateFlow<List<CycleReport>> = container.cycleLog.reports.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS), emptyList(),
    )

    /** Efface le journal des cycles. */
    fun onClearCycleLog() {
        // Runs in viewModelScope, so the clear is dropped if the view model is cleared first.
        // cycleReports then updates from the log's own flow.
        viewModelScope.launch { container.cycleLog.clear() }
    }

    /**
     * The interval is stored first, then the scheduler is synced, so the rebuilt schedule reads
     * the new interval.
     */
    fun onIntervalChange(interval: Interval) {
        viewModelScope.launch {
            container.settings.setInterval(interval)
            container.scheduler.sync()
        }
    }

    /**
     * Only stored. The target is read from settings at the next apply.
     */
    fun onTargetChange(target: WallpaperTarget) {
        viewModelScope.launch { container.settings.setTarget(target) }
    }

    /** Objectif de la réserve par source. */
    fun onPrefetchTargetChange(target: Int) {
        // Stores the new per-source target before queueing a prefetch, so the prefetch fills
        // toward the new value.
        viewModelScope.launch {
            container.settings.setPrefetchTarget(target)
            container.scheduler.enqueuePrefetch() // complète tout de suite la nouvelle cible
        }
    }

    /** Préchauffe aussi en données mobiles. */
    fun onPrefetchOnMobileDataChange(enabled: Boolean) {
        // Passes true to enqueuePrefetch after saving the flag, so the prefetch request reflects
        // the new network preference.
        viewModelScope.launch {
            container.settings.setPrefetchOnMobileData(enabled)
            container.scheduler.enqueuePrefetch(true)
        }
    }

    /** Active/désactive les couleurs dynamiques. */
    fun onDynamicColorsChange(enabled: Boolean) {
        // Only persisted. The theme is expected to react to the stored value.
        viewModelScope.launch { container.settings.setDynamicColors(enabled) }
    }

    /**
     * « Recharger maintenant » : déclenche un préchargement et l'annonce ; le message
     * disparaît après quelques secondes.
     */
    fun onRefreshReserve() {
        // The banner appears only after enqueuePrefetch returns, since both steps run in the same
        // coroutine.
        viewModelScope.launch {
            container.scheduler.enqueuePrefetch()
            prefetchMessage.value = PrefetchMessage.Requested
        }
        // Repeated taps cancel the pending hide timer, so the banner always stays
        // PREFETCH_MESSAGE_MS after the latest tap rather than the first.
        prefetchMessageJob?.cancel()
        prefetchMessageJob = viewModelScope.launch {
            delay(PREFETCH_MESSAGE_MS)
            prefetchMessage.value = null
        }
    }

    /** Enregistre la source locale, replanifie puis la teste (préchargement si le test réussit). */
    fun onLocalSourceSaved(url: String, token: String) {
        // Validation runs synchronously before any coroutine starts. An invalid address or blank
        // token sets a Failure status and leaves the stored settings unchanged.
        val normalizedUrl = ServerUrl.normalize(url)
        if (normalizedUrl == null) {
            sourceStatus.value = LocalSourceStatus.Failure("adresse invalide (attendu : http://hôte:port)")
            return
        }
        if (token.isBlank()) {
            sourceStatus.value = LocalSourceStatus.Failure("jeton manquant")
            return
        }
        // Saving enables the source and keeps the folder already stored. Only the address and
        // token come from the form.
        viewModelScope.launch {
            val current = container.settings.settings.first()
            container.settings.setLocalSource(
                true,
                normalizedUrl,
                token,
                current.localSourceFolder,
            )
            // The schedule is rebuilt before testing, so a test that triggers a prefetch runs
            // against the newly saved source.
            container.scheduler.sync()
            testLocalSource() // feedback immédiat + enqueuePrefetch si succès
        }
    }

    /** Bouton « Tester » : interroge le serveur local et mémorise le bilan. */
    fun testLocalSource() {
        // Check-then-set on testingSource prevents overlapping health checks. The flag is cleared
        // at the end of the coroutine.
        if (testingSource.value) return
        testingSource.value = true
        viewModelScope.launch {
            val settings = container.settings.settings.first()
            // A null source means the settings do not describe a usable local source, and the
            // status becomes Disabled without any network call.
            val source = container.localSource(settings)
            sourceStatus.value = if (source == null) {
                LocalSourceStatus.Disabled
            } else {
                source.health().also { status ->
                    if (status is LocalSourceStatus.Ok) {
                        // Le serveur est joignable : pas besoin d'attendre l'échéance périodique.
                        container.scheduler.enqueuePrefetch()
                    }
                }
            }
            // Reset only after health() returns. If health() throws, the flag stays true and
            // further tests are ignored.
            testingSource.value = false
        }
    }

    /**
     * « Changer maintenant » : depuis la réserve si elle a une image ; réserve vide avec une
     * source configurée : préchargement et échec annoncé ; aucune source : image d'exemple.
     */
    fun onChangeNow() {
        // Shares the applying flag with onReapply, so a tap during either apply is ignored.
        if (applying.value) return
        applying.value = true
        lastApply.value = null
        viewModelScope.launch {
            val settings = container.settings.settings.first()
            val cache = container.cache
            // Reconciles the cache with the files on disk before picking, so the chosen candidate
            // has a real file behind it.
            cache.reconcile() // réconcilie le cache avec le disque

            // The same three flags also drive sourcesSummary. If none is set, the sample image is
            // applied, even when the cache still holds images.
            val configured =
                settings.localSourceConfigured || settings.unsplashConfigured || settings.redditConfigured
            // 1. Réserve disponible ? Application instantanée.
            val candidate = if (configured) {
                // RotationPolicy picks from all cached candidates, using a rotation state bounded
                // by cooldownSize. A null result means the reserve has nothing eligible.
                RotationPolicy.pick(
                    cache.candidates(),
                    cache.rotationState(settings.cooldownSize),
                    settings.cooldownSize,
                )
            } else {
                null
            }
            val origin = when {
                // The candidate's file path becomes the image origin for the applier.
                candidate != null -> ImageOrigin.LocalFile(File(candidate.localPath))

                // 2. Source configurée mais réserve vide : on déclenche un préchargement
                // et on annonce l'attente, sans appliquer d'image d'exemple.
                configured -> {
                    // With a configured source and no candidate, nothing is applied: a prefetch is
                    // queued and a NO_CACHED_IMAGE failure is reported. Applying is reset here
                    // because this path returns early.
                    Log.i(TAG, "application manuelle : aucune image en réserve → préchargement demandé")
                    container.scheduler.enqueuePrefetch()
                    lastApplyDescription.value = null
                    lastApply.value = ApplyResult.Failure(ApplyResult.Reason.NO_CACHED_IMAGE, "réserve vide")
                    applying.value = false
                    return@launch
                }

                // 3. Aucune source configurée : image d'exemple embarquée.
                else -> {
                    // The sample drawable carries no description, so any credit from a previous
                    // apply is cleared.
                    lastApplyDescription.value = null
                    ImageOrigin.DrawableResource(R.drawable.m1_sample_wallpaper)
                }
            }
            // Applies to the stored target, using the size returned by WallpaperSize.current for
            // the current context.
            val result = container.applier.apply(
                origin,
                settings.target,
                WallpaperSize.current(getApplication()),
            )
            // Only a success records the time in settings and marks the cache entry as used. The
            // sample image has no entry, so the cache is not touched for it.
            if (result is ApplyResult.Success) {
                container.settings.markApplied(Instant.now())
                candidate?.let { cache.markApplied(it.remoteId) }
                // La réserve a baissé : rechargement si nécessaire.
                if (PrefetchWorker.isNeeded(settings, cache)) container.scheduler.enqueuePrefetch()
            }
            // Set even on failure: the candidate's description, or null for the sample.
            lastApplyDescription.value = candidate?.description
            lastApply.value = result
            applying.value = false
        }
    }

    /** « Réappliquer » une image de l'historique, sans passer par le tirage. */
    fun onReapply(remoteId: String) {
        // Same guard as onChangeNow. lastApply is left untouched, and results go to historyMessage
        // instead.
        if (applying.value) return
        applying.value = true
        viewModelScope.launch {
            val cache = container.cache
            // Searches all cache entries by remoteId. An entry removed since the history list was
            // built gives NO_CACHED_IMAGE.
            val entry = cache.entries().firstOrNull { it.remoteId == remoteId }
            if (entry == null) {
                historyMessage.value = HistoryMessage.Failed(ApplyResult.Reason.NO_CACHED_IMAGE)
                applying.value = false
                return@launch
            }
            val settings = container.settings.settings.first()
            // Reapplies from the cached file directly, skipping RotationPolicy and the cooldown.
            val result = container.applier.apply(
                ImageOrigin.LocalFile(cache.fileFor(entry)),
                settings.target,
                WallpaperSize.current(getApplication()),
            )
            when (result) {
                is ApplyResult.Success -> {
                    // On success, records the time in settings and marks the entry used, so it
                    // re-enters the cooldown like a normal pick. No prefetch check is made here.
                    container.settings.markApplied(Instant.now())
                    container.cache.markApplied(remoteId)
                    historyMessage.value = HistoryMessage.Applied(result.width, result.height, entry.description)
                    Log.i(TAG, "image de l'historique réappliquée : ${entry.remoteId} (${entry.sourceId})")
                }
                is ApplyResult.Failure -> {
                    // On failure, the current wallpaper is left as it was, and only the reason is
                    // passed to the UI.
                    Log.w(TAG, "réapplication en échec (${result.reason}) — fond d'écran conservé")
                    historyMessage.value = HistoryMessage.Failed(result.reason)
                }
            }
            // Reached on both the success and failure branches. The early return above resets the
            // flag itself.
            applying.value = false
        }
    }

    /** « Bannir » : l'image ne sera plus jamais montrée. */
    fun onBlacklistImage(remoteId: String) {
        // Once banned, the image counts in cache.blacklist(), and bannedCount updates on the next
        // poll tick.
        viewModelScope.launch {
            container.cache.blacklist(remoteId)
            historyMessage.value = HistoryMessage.Banned
            Log.i(TAG, "image bannie : $remoteId")
        }
    }

    /**
     * Positional arguments: this order must match HistoryItem's constructor parameters. A swap of
     * two fields of the same type would compile silently.
     */
    private fun ImageCache.Entry.toHistoryItem(): HistoryItem =
        HistoryItem(
            remoteId,
            sourceId,
            description,
            author,
            permalink,
            lastUsedAtEpochMs,
            width,
            height,
            bytes,
        )

    /** Résume les sources configurées, dans un ordre fixe. */
    private fun sourcesSummary(settings: RotationSettings): String = buildList {
        // Labels are added in a fixed order and joined with " · ". For example, Unsplash plus the
        // local source gives "Unsplash · dossier du PC". With none configured, the single fallback
        // label is shown.
        if (settings.unsplashConfigured) add("Unsplash")
        if (settings.redditConfigured) add("Reddit")
        if (settings.localSourceConfigured) add("dossier du PC")
    }.ifEmpty { listOf("aucune source configurée") }.joinToString(" · ")

    /**
     * Active/désactive une source en préservant ses réglages : l'activer lance un
     * préchargement, la désactiver reconstruit la planification.
     */
    fun onSourceEnabledChange(sourceId: String, enabled: Boolean) {
        // Each branch rewrites only the enabled flag and passes back the other stored fields
        // unchanged.
        viewModelScope.launch {
            val settings = container.settings.settings.first()
            when (sourceId) {
                "unsplash" -> container.settings.setUnsplash(
                    enabled,
                    settings.unsplashAccessKey,
                    settings.unsplashQuery,
                    settings.unsplashOrientation,
                )
                "reddit" -> container.settings.setReddit(
                    enabled,
                    settings.redditSubreddits,
                    settings.redditSort,
                    settings.redditWindow,
                )
                "local" -> container.settings.setLocalSource(
                    enabled,
                    settings.localSourceUrl,
                    settings.localSourceToken,
                    settings.localSourceFolder,
                )
            }
            // Enabling queues a prefetch, and disabling resyncs the scheduler. This line runs even
            // when sourceId matches no branch, in which case no setting has changed.
            if (enabled) container.scheduler.enqueuePrefetch() else container.scheduler.sync()
        }
    }

    /** Purge d'une source : supprime ses images du cache. */
    fun onPurgeSource(sourceId: String) {
        // The purged count is only logged. The dashboard totals follow on the next cache poll.
        viewModelScope.launch {
            val purged = container.cache.purgeSource(sourceId)
            Log.i(TAG, "purge de $sourceId : $purged image(s) supprimée(s)")
        }
    }

    /** Active/modifie les heures calmes. */
    fun onQuietHoursChange(enabled: Boolean, startMinutes: Int, endMinutes: Int) {
        // Only stored. The scheduler is not resynced here.
        viewModelScope.launch {
            container.settings.setQuietHours(enabled, startMinutes, endMinutes)
        }
    }

    /** Exporte la configuration en JSON ; l'UI partage la chaîne. */
    fun onExportConfiguration(includeSecrets: Boolean) {
        // The JSON is published in pendingExport after the message, and stays there until
        // onExportHandled is called.
        viewModelScope.launch {
            val json = captureConfiguration(includeSecrets)
            Log.i(TAG, "export de la configuration : ${json.length} caractère(s), secrets inclus=$includeSecrets")
            configMessage.value = ConfigMessage.Exported(includeSecrets)
            pendingExport.value = json
        }
    }

    /** Acquitte l'export (l'UI a ouvert le partage). */
    fun onExportHandled() {
        // Clearing it stops a later collection of uiState from opening the share sheet again with
        // the same string.
        pendingExport.value = null
    }

    /**
     * Exporte la configuration directement dans un fichier : le même JSON, écrit via le
     * `ContentResolver` dans l'URI choisie. Même contrat fichier que
     * [onImportConfigurationFromFile].
     */
    fun onSaveConfigurationToFile(includeSecrets: Boolean, uri: Uri) {
        // Uses the same encoding as onExportConfiguration, but writes to the chosen document
        // instead of going through pendingExport.
        viewModelScope.launch {
            val json = captureConfiguration(includeSecrets)
            // Writing runs on the IO dispatcher. A null stream or any exception results in false
            // and a failure message, never a thrown error.
            val written = withContext(Dispatchers.IO) {
                try {
                    // Mode "wt" truncates the target, so a shorter export leaves none of the old
                    // file's bytes behind.
                    getApplication<Application>().contentResolver.openOutputStream(uri, "wt")?.use { stream ->
                        stream.write(json.toByteArray(Charsets.UTF_8))
                        true
                    } ?: false
                } catch (e: Exception) {
                    false
                }
            }
            Log.i(
                TAG,
                "sauvegarde écrite dans un fichier : ${json.length} caractère(s), " +
                    "secrets inclus=$includeSecrets, ok=$written",
            )
            // The message reports the outcome only. The JSON is not kept in memory after this
            // coroutine ends.
            configMessage.value = if (written) {
                ConfigMessage.Saved(includeSecrets)
            } else {
                ConfigMessage.ExportFileFailed // « sauvegarde impossible » (fichier injoignable)
            }
        }
    }

    /** Importe un JSON collé : remplace la configuration puis reconstruit la planification. */
    fun onImportConfiguration(json: String) {
        // Pasted text goes straight to the shared decode-and-apply path.
        viewModelScope.launch { applyImportedConfiguration(json) }
    }

    /**
     * Importe la configuration depuis un fichier choisi via le sélecteur du système (Storage
     * Access Framework). La lecture s'exécute sur [Dispatchers.IO] ; le décodage et
     * l'application restent sur le chemin commun.
     */
    fun onImportConfigurationFromFile(uri: Uri) {
        viewModelScope.launch {
            // Read on the IO dispatcher as UTF-8. An unreadable URI, a null stream or an exception
            // all give null.
            val json = withContext(Dispatchers.IO) {
                try {
                    getApplication<Application>().contentResolver.openInputStream(uri)?.use { stream ->
                        stream.bufferedReader(Charsets.UTF_8).readText()
                    }
                } catch (e: Exception) {
                    null
                }
            }
            // Null and blank content give ImportFileFailed. Non-blank text that does not decode is
            // reported later as ImportFailed, with the decoder's detail.
            if (json.isNullOrBlank()) {
                Log.w(TAG, "import depuis un fichier : lecture impossible")
                configMessage.value = ConfigMessage.ImportFileFailed
                return@launch
            }
            applyImportedConfiguration(json)
        }
    }

    /** Encode la configuration courante, avec ou sans les secrets. */
    private suspend fun captureConfiguration(includeSecrets: Boolean): String {
        // Captures the current settings. includeSecrets decides whether the snapshot carries the
        // stored secrets.
        val settings = container.settings.settings.first()
        return SettingsSnapshotCodec.encode(
            SettingsSnapshot.capture(settings, includeSecrets),
            BuildConfig.VERSION_NAME,
        )
    }

    private suspend fun applyImportedConfiguration(json: String) {
        // A Malformed result leaves the settings untouched and only reports the decoder's detail.
        when (val result = SettingsSnapshotCodec.decode(json)) {
            is DecodeResult.Malformed -> {
                Log.w(TAG, "import refusé : ${result.detail}")
                configMessage.value = ConfigMessage.ImportFailed(result.detail)
            }
            is DecodeResult.Ok -> {
                // The snapshot replaces the settings before the scheduler syncs, so the rebuilt
                // schedule uses the imported values. A prefetch is queued only when the imported
                // configuration has rotation enabled.
                container.settings.applySnapshot(result.snapshot)
                container.scheduler.sync()
                if (result.snapshot.enabled) container.scheduler.enqueuePrefetch()
                Log.i(TAG, "configuration importée (secrets inclus=${result.snapshot.containsSecrets})")
                configMessage.value = ConfigMessage.Imported(result.snapshot.containsSecrets)
            }
        }
    }

    /** Active/désactive le respect du mode Ne pas déranger. */
    fun onRespectDndChange(enabled: Boolean) {
        // Only persisted. The flag is read from settings when needed.
        viewModelScope.launch { container.settings.setRespectDnd(enabled) }
    }

    /** Enregistre la source Unsplash puis lance un préchargement si elle est utilisable. */
    fun onUnsplashSaved(enabled: Boolean, accessKey: String, query: String, orientation: String) {
        // A prefetch is queued only when the source is enabled and has a non-blank key. Saving
        // with a blank key just stores it.
        viewModelScope.launch {
            container.settings.setUnsplash(enabled, accessKey, query, orientation)
            if (enabled && accessKey.isNotBlank()) container.scheduler.enqueuePrefetch()
            sourceStatus.value = null // efface le bilan du dernier test
        }
    }

    /** Enregistre la source Reddit puis lance un préchargement si elle est utilisable. */
    fun onRedditSaved(enabled: Boolean, subreddits: String, sort: String, window: String) {
        // A prefetch is queued only when enabled with a non-blank subreddit list. The local test
        // result is cleared either way.
        viewModelScope.launch {
            container.settings.setReddit(enabled, subreddits, sort, window)
            if (enabled && subreddits.isNotBlank()) container.scheduler.enqueuePrefetch()
            sourceStatus.value = null // efface le bilan du dernier test
        }
    }

    /**
     * Timing constants in milliseconds: STOP_TIMEOUT_MS keeps the upstream flows alive through
     * brief unsubscriptions, CACHE_POLL_MS paces cacheInfo, and PREFETCH_MESSAGE_MS sets how long
     * the refresh banner stays visible.
     */
    companion object {
        private const val TAG = "WallpaperSwitcher"
        private const val STOP_TIMEOUT_MS = 5_000L
        private const val CACHE_POLL_MS = 3_000L
        private const val PREFETCH_MESSAGE_MS = 8_000L
    }
}
