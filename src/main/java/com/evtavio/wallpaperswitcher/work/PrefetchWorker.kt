/*
 * Tops up an on-disk image cache so each selected wallpaper source holds a target number of
 * images, then trims the cache to its byte limit. doWork runs runPrefetch and turns any exception
 * other than cancellation into an error report. It then records the report, refreshes the widgets
 * and returns success. runPrefetch reads the settings and reuses or rebuilds the remote sources
 * under a shared lock. It works out each source's shortfall and sends it either to local folder
 * copying or to remote page downloading; both share a two-minute deadline and a cap of twelve
 * images per source.
 */
package com.evtavio.wallpaperswitcher.work

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.io.File
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.min
import kotlinx.coroutines.flow.first
import unnamed.CacheEntry
import unnamed.DiskCache
import unnamed.EventGroup
import unnamed.EventItem
import unnamed.FeedImageSource
import unnamed.ImageSource
import unnamed.LocalFolderSource
import unnamed.PrimaryImageSource
import unnamed.RemoteImage
import unnamed.SourceConfig
import unnamed.SwitcherRuntime
import unnamed.WallpaperSwitcherHelper
import unnamed.WidgetRuntime

class PrefetchWorker(context: Context, parameters: WorkerParameters) :
    CoroutineWorker(context, parameters) {

    override suspend fun doWork(): Result {
        val app = applicationContext
        val runtime = WidgetRuntime.runtimeFor(app)
        // An optional "sourceId" input limits the cycle to one source; null means every configured
        // source, and "local" selects the folder source.
        val sourceFilter = inputData.getString("sourceId")

        val report = try {
            runPrefetch(runtime, sourceFilter)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine can stop; the generic Exception branch
            // below would otherwise swallow it and record an error report.
            throw e
        } catch (e: Exception) {
            Log.e("WallpaperSwitcher", "préchargement interrompu par une exception — cycle sauté", e)
            val time = System.currentTimeMillis()
            // The target is read again inside runCatching because reading the settings may be what
            // failed; 0 is used then so the error report can still be built.
            val target = runCatching { runtime.settingsStore().settings.first().prefetchTarget }.getOrDefault(0)
            EventGroup(
                time,
                target,
                error = "exception inattendue : ${e.message ?: "sans message"}",
                skipReason = null,
            )
        }

        // Recording and the widget refresh are guarded separately, so a failure in one does not
        // prevent the other and neither changes the result.
        try {
            runtime.reports.record(report)
        } catch (e: Throwable) {
            Log.w("WallpaperSwitcher", "rapport de préchargement non enregistré", e)
        }
        try {
            WallpaperSwitcherHelper.refreshWidgets(app, null)
        } catch (e: Throwable) {
            Log.w("WallpaperSwitcher", "widget non rafraîchi", e)
        }
        // Success is returned even after an error, so a failed cycle shows up in the reports
        // rather than being retried by WorkManager.
        return Result.success()
    }

    private suspend fun runPrefetch(runtime: SwitcherRuntime, sourceFilter: String?): EventGroup {
        val settings = runtime.settingsStore().settings.first()
        val cache = runtime.cache()
        val target = settings.prefetchTarget
        // The sync runs before reserveCounts is read, so the shortfalls below come from the synced
        // state.
        cache.sync()
        val selected = settings.selectedSources()
        if (selected.isEmpty()) {
            Log.i("WallpaperSwitcher", "préchargement ignoré : aucune source sélectionnée")
            return EventGroup(System.currentTimeMillis(), target, skipReason = "aucune source sélectionnée")
        }
        val reserve = cache.reserveCounts()
        val local = runtime.localSource(settings)

        val primaryEnabled = settings.primaryEnabled()
        // When the primary source is off, its key is left out of config, so changing the key alone
        // does not force a rebuild of the sources.
        val primaryKey = settings.apiKey.takeIf { settings.primaryEnabled() } ?: ""
        val primaryQuery = settings.primaryQuery
        val primaryFilter = settings.primaryFilter
        val feedEnabled = settings.feedEnabled()
        val feedSort = settings.feedSort
        val feedPeriod = settings.feedPeriod
        val config = SourceConfig(
            primaryEnabled,
            primaryKey,
            primaryQuery,
            primaryFilter,
            feedEnabled,
            settings.feedNames().joinToString(","),
            feedSort,
            feedPeriod,
        )
        // The remote sources are rebuilt only when their configuration changed.
        val sources: List<ImageSource> = synchronized(runtime.sourcesLock) {
            // The shared cachedSources pair is read and replaced here only while sourcesLock is
            // held. The sources are reused when the stored config equals the new one under ==.
            val cached = runtime.cachedSources
            if (cached != null && cached.first == config) {
                cached.second
            } else {
                val built = buildList<ImageSource> {
                    if (primaryEnabled) {
                        add(PrimaryImageSource(primaryKey, primaryQuery, primaryFilter, runtime.httpClient))
                    }
                    if (feedEnabled) {
                        add(FeedImageSource(settings.feedNames(), feedSort, feedPeriod, runtime.httpClient))
                    }
                }
                runtime.cachedSources = Pair(config, built)
                built
            }
        }

        // Local comes first when it exists and passes the filter, followed by the remote sources
        // in list order. A filter that matches nothing leaves the order empty.
        val order = buildList<String> {
            if (local != null && (sourceFilter == null || sourceFilter == "local")) add("local")
            for (source in sources.filter { sourceFilter == null || sourceFilter == it.id }) {
                add(source.id)
            }
        }
        val cycleStart = System.currentTimeMillis()
        if (order.isEmpty()) {
            val reason = if (sourceFilter == null) "aucune source configurée" else "la source demandée n'est pas configurée"
            Log.i("WallpaperSwitcher", "préchargement ignoré : $reason")
            return EventGroup(cycleStart, target, skipReason = reason)
        }
        // Shortfall is the target minus the current reserve, floored at zero; for example, target
        // 10 with reserve 7 gives 3, and reserve 12 gives 0.
        val remainingPerSource = order.associateWith { id ->
            (target - (reserve[id] ?: 0)).coerceAtLeast(0)
        }
        val missingText = order.joinToString(" ") { "$it:${remainingPerSource[it]}" }
        // Only the keys of selected sources are summed, so images left over from deselected
        // sources are kept out of the logged total.
        val totalReserve = reserve.filterKeys { it in selected }.values.sum()
        Log.i(
            "WallpaperSwitcher",
            "préchargement : cible $target par source, manques $missingText (réserve totale $totalReserve)"
        )
        // The 120-second budget runs from cycleStart and is shared by all sources in order, so a
        // slow early source can leave later ones no time.
        val wallLimitMs = 120_000L

        val results = order.map { id ->
            val before = reserve[id] ?: 0
            val missing = remainingPerSource[id] ?: 0
            if (missing == 0) {
                // A source already at its target gets a report with no downloads and an after
                // count equal to before, and the cache is not touched.
                EventItem(id, before, missing, 0, before, null)
            } else if (id == "local") {
                val notes = ArrayList<String>()
                // "local" enters order only when local is non-null, so the assertion holds for
                // this branch.
                val downloaded = downloadLocalPages(local!!, cache, missing, cycleStart + wallLimitMs, notes)
                buildSourceReport(id, before, missing, downloaded, cache, notes)
            } else {
                // Every remote id in order came from sources, so a match exists.
                val source = sources.first { it.id == id }
                val notes = ArrayList<String>()
                val downloaded = prefetchSourcePages(source, cache, missing, cycleStart + wallLimitMs, notes)
                buildSourceReport(id, before, missing, downloaded, cache, notes)
            }
        }

        // Evict cached images until the cache fits its size limit again.
        val cacheLimit = settings.cacheMaxBytes
        // Orphans are sources that still have cache entries but are no longer selected.
        val orphanSources = cache.entriesBySource().keys - selected
        val evicted = synchronized(cache.lock) {
            cache.ensureLoaded()
            var totalBytes = 0L
            for (entry in cache.entries.values) {
                // Only entries whose file exists add bytes; an entry with a missing file counts as
                // zero.
                totalBytes += entry.file(cache.dir).takeIf { it.isFile }?.length() ?: 0L
            }
            if (totalBytes > cacheLimit) {
                var removed = 0
                val candidates = ArrayList(cache.entries.values)
                // false sorts before true, so entries of orphan sources are evicted first, and
                // within each group the oldest lastUsedAt goes first. For example, an orphan entry
                // used yesterday goes before a selected source's entry unused for a week.
                val ordering = compareBy<CacheEntry> { it.sourceId !in orphanSources }.thenBy { it.lastUsedAt }
                for (entry in candidates.sortedWith(ordering)) {
                    if (totalBytes <= cacheLimit) break
                    val file = entry.file(cache.dir)
                    val length = file.takeIf { it.isFile }?.length() ?: 0L
                    // If the delete fails and the file is still there, the entry is kept and its
                    // bytes stay counted; a file that is already gone is treated as removed.
                    if (!file.delete() && file.exists()) continue
                    cache.entries.remove(entry.key)
                    totalBytes -= length
                    removed++
                }
                // The index is written back only when at least one entry was removed.
                if (removed > 0) cache.persist()
                removed
            } else {
                0
            }
        }

        val summary = results.joinToString(" ") { "${it.sourceId}+${it.downloaded}" }
        val neverUsed = cache.neverUsedCount(selected)
        val cachedCount = synchronized(cache.lock) {
            cache.ensureLoaded()
            cache.entries.size
        }
        // Integer division truncates, so 1.9 MiB is logged as 1 Mo.
        val megabytes = cache.totalBytes() / 1048576L
        // An empty error list becomes null, so the log suffix is left out entirely.
        val errors = results.mapNotNull { it.error }.takeIf { it.isNotEmpty() }
        val errorText = errors?.joinToString(" ; ", prefix = " — ")
        Log.i(
            "WallpaperSwitcher",
            "préchargement terminé : $summary, $neverUsed jamais utilisée(s) au total, $cachedCount en cache, " +
                "$megabytes Mo, $evicted évincée(s)${errorText ?: ""}"
        )
        return EventGroup(cycleStart, target, entries = results)
    }

    private suspend fun downloadLocalPages(
        local: LocalFolderSource,
        cache: DiskCache,
        needed: Int,
        wallDeadline: Long,
        failureNotes: MutableList<String>,
    ): Int {
        if (needed <= 0) return 0
        var downloaded = 0
        // Rescans the folder; gives up after three scans in a row with nothing new.
        var emptyScans = 0
        // The loop stops at the shortfall, at twelve copies or at the deadline, whichever comes
        // first.
        while (downloaded < needed && downloaded < 12 && System.currentTimeMillis() < wallDeadline) {
            val scan = try {
                local.scan()
            } catch (e: IOException) {
                // An unreadable scan ends the local pass, keeps the copies already made and
                // records the failure for the report.
                failureNotes.add(e.message ?: "manifeste illisible")
                return downloaded
            }
            val missing = scan.images.filter { image ->
                val cached = synchronized(cache.lock) {
                    cache.ensureLoaded()
                    cache.entries.containsKey(image.key)
                }
                !cached
            }
            if (missing.isEmpty()) {
                // A scan with nothing uncached triggers an immediate rescan; three such scans in a
                // row end the pass, and any scan that finds new files resets the count.
                emptyScans++
                if (emptyScans < 3) continue
                break
            }
            emptyScans = 0
            for (page in missing) {
                if (downloaded >= needed || downloaded >= 12 || System.currentTimeMillis() >= wallDeadline) break
                val cacheName = "local-${page.fileId()}"
                val dir = cache.dir
                dir.mkdirs()
                // Each copy is staged in a ".part" file that the finally block deletes whether the
                // copy and add succeed or fail.
                val dest = File(dir, "$cacheName.part")
                try {
                    local.copy(page, dest)
                    val added = cache.add(
                        "local",
                        page.key,
                        "local-${page.fileId()}",
                        page.width,
                        page.height,
                        dest,
                        pageUrl = page.pageUrl,
                        title = page.name,
                        origin = page.origin,
                    )
                    // Only a non-null result from add counts toward the downloads.
                    if (added != null) downloaded++
                } catch (e: IOException) {
                    // An I/O failure skips just this image; it is logged and noted, and the loop
                    // moves on to the next file.
                    Log.w("WallpaperSwitcher", "image du dossier local ignorée (${page.name}) : ${e.message}")
                    failureNotes.add("${page.name} : ${e.message}")
                } finally {
                    dest.delete()
                }
            }
        }
        return downloaded
    }

    private suspend fun prefetchSourcePages(
        source: ImageSource,
        cache: DiskCache,
        needed: Int,
        wallDeadline: Long,
        failureNotes: MutableList<String>,
    ): Int {
        if (needed <= 0) return 0
        val pages = try {
            // Only one page is listed per cycle; a listing failure is noted and nothing is
            // downloaded.
            source.listPage()
        } catch (e: IOException) {
            failureNotes.add(e.message ?: "découverte impossible")
            return 0
        }
        val missing = pages.filter { page ->
            val cached = synchronized(cache.lock) {
                cache.ensureLoaded()
                cache.entries.containsKey(page.key)
            }
            !cached
        }
        // When the listed page is fully cached, this cycle adds nothing, even if a shortfall
        // remains.
        if (missing.isEmpty()) {
            Log.i("WallpaperSwitcher", "${source.id} : page déjà entièrement en réserve")
            return 0
        }
        var downloaded = 0
        for (page in missing) {
            // The cap is twelve per source per cycle; for example, a shortfall of 30 still yields
            // at most 12 downloads.
            if (downloaded >= needed || downloaded >= 12) break
            if (System.currentTimeMillis() >= wallDeadline) break
            if (fetchImageToCache(source, page, cache)) downloaded++
        }
        return downloaded
    }

    private suspend fun fetchImageToCache(
        source: ImageSource,
        page: RemoteImage,
        cache: DiskCache,
    ): Boolean {
        val name = page.fileName
        val dir = cache.dir
        dir.mkdirs()
        val dest = File(dir, "$name.part")
        try {
            source.download(page, dest)
            // A null size means the download could not be read as an image.
            val dims = readImageSize(dest)
            if (dims == null) {
                Log.w("WallpaperSwitcher", "image illisible ignorée : ${page.fileName}")
                return false
            }
            val (width, height) = dims
            // The shorter side must be at least MIN_EDGE; for example, 1280x720 is kept and
            // 1920x700 is rejected.
            if (min(width, height) >= MIN_EDGE) {
                val cached = cache.add(
                    source.id,
                    page.key,
                    page.fileName,
                    width,
                    height,
                    dest,
                    page.author,
                    page.authorUrl,
                    page.pageUrl,
                )
                return cached != null
            }
            Log.i("WallpaperSwitcher", "image trop petite ignorée (${width}x$height) : ${page.fileName}")
            return false
        } catch (e: IOException) {
            // Only IOException is caught here; any other exception propagates through runPrefetch
            // to the handler in doWork, which ends the whole cycle.
            Log.w("WallpaperSwitcher", "image de ${source.id} ignorée (${page.key}) : ${e.message}")
            return false
        } finally {
            dest.delete()
        }
    }

    private fun buildSourceReport(
        id: String,
        before: Int,
        missing: Int,
        downloaded: Int,
        cache: DiskCache,
        notes: List<String>,
    ): EventItem {
        // The after count is re-read from the cache; if the source is absent there, it falls back
        // to before plus downloaded.
        val after = cache.reserveCounts()[id] ?: (before + downloaded)
        val error = if (notes.isEmpty()) null else notes.joinToString(" ; ")
        return EventItem(id, before, missing, downloaded, after, error)
    }

    private fun readImageSize(file: File): Pair<Int, Int>? {
        // inJustDecodeBounds reads only the header dimensions without allocating pixels; when
        // decoding fails the bounds stay non-positive, which yields null.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.absolutePath, bounds)
        val width = bounds.outWidth
        val height = bounds.outHeight
        return if (width > 0 && height > 0) width to height else null
    }

    companion object {
        private const val MIN_EDGE = 720
    }
}
