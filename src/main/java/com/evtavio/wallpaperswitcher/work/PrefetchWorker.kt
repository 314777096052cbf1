/*
 * Tops up an on-disk image cache so each selected wallpaper source holds a target number of
 * images, then trims the cache to its byte limit. doWork runs runPrefetch and turns any exception
 * other than cancellation into an error report. It then records the report, refreshes the widgets
 * and returns success. runPrefetch reads the settings and reuses or rebuilds the remote sources
 * through the container. It works out each source's shortfall and sends it either to local folder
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
import com.evtavio.wallpaperswitcher.AppContainer
import com.evtavio.wallpaperswitcher.appContainer
import com.evtavio.wallpaperswitcher.data.cache.ImageCache
import com.evtavio.wallpaperswitcher.data.settings.RotationSettings
import com.evtavio.wallpaperswitcher.data.source.RemoteCandidate
import com.evtavio.wallpaperswitcher.data.source.RemoteSource
import com.evtavio.wallpaperswitcher.data.source.local.LocalFolderSource
import unnamed.PrefetchReport
import unnamed.SourcePrefetchReport
import unnamed.WidgetRefresher

class PrefetchWorker(context: Context, parameters: WorkerParameters) :
    CoroutineWorker(context, parameters) {

    override suspend fun doWork(): Result {
        val app = applicationContext
        val container = app.appContainer
        // An optional "sourceId" input limits the cycle to one source; null means every configured
        // source, and "local" selects the folder source.
        val sourceFilter = inputData.getString("sourceId")

        val report = try {
            runPrefetch(container, sourceFilter)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine can stop; the generic Exception branch
            // below would otherwise swallow it and record an error report.
            throw e
        } catch (e: Exception) {
            Log.e("WallpaperSwitcher", "préchargement interrompu par une exception — cycle sauté", e)
            val time = System.currentTimeMillis()
            // The target is read again inside runCatching because reading the settings may be what
            // failed; 0 is used then so the error report can still be built.
            val target = runCatching { container.settings.settings.first().prefetchTarget }.getOrDefault(0)
            PrefetchReport(
                time,
                target,
                error = "exception inattendue : ${e.message ?: "sans message"}",
                skipReason = null,
            )
        }

        // The report is logged; the widget refresh is guarded, so a failure there does not change
        // the result.
        Log.i("WallpaperSwitcher", "rapport de préchargement : $report")
        try {
            WidgetRefresher.refreshWidgets(app)
        } catch (e: Throwable) {
            Log.w("WallpaperSwitcher", "widget non rafraîchi", e)
        }
        // Success is returned even after an error, so a failed cycle shows up in the reports
        // rather than being retried by WorkManager.
        return Result.success()
    }

    private suspend fun runPrefetch(container: AppContainer, sourceFilter: String?): PrefetchReport {
        val settings = container.settings.settings.first()
        val cache = container.cache
        val target = settings.prefetchTarget
        // The sync runs before reserveCounts is read, so the shortfalls below come from the synced
        // state.
        cache.reconcile()
        val selected = settings.enabledSourceIds
        if (selected.isEmpty()) {
            Log.i("WallpaperSwitcher", "préchargement ignoré : aucune source sélectionnée")
            return PrefetchReport(System.currentTimeMillis(), target, skipReason = "aucune source sélectionnée")
        }
        val reserve = cache.reserveCountsBySource()
        val local = container.localSource(settings)

        // The remote sources are rebuilt only when their configuration changed.
        val sources: List<RemoteSource> = container.remoteSources(settings)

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
            return PrefetchReport(cycleStart, target, skipReason = reason)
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
                SourcePrefetchReport(id, before, missing, 0, before, null)
            } else if (id == "local") {
                val notes = ArrayList<String>()
                // "local" enters order only when local is non-null, so the assertion holds for
                // this branch.
                val downloaded = downloadLocalPages(local!!, settings.localSourceFolder, cache, missing, cycleStart + wallLimitMs, notes)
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
        val orphanSources = cache.countsBySource().keys - selected
        // Entries of orphan sources go first, then the least recently used.
        val evicted = cache.evictToFit(cacheLimit, preferEvict = orphanSources)

        val summary = results.joinToString(" ") { "${it.sourceId}+${it.downloaded}" }
        val neverUsed = cache.reserveCount(selected)
        val cachedCount = cache.count
        // Integer division truncates, so 1.9 MiB is logged as 1 Mo.
        val megabytes = cache.totalBytes / 1048576L
        // An empty error list becomes null, so the log suffix is left out entirely.
        val errors = results.mapNotNull { it.error }.takeIf { it.isNotEmpty() }
        val errorText = errors?.joinToString(" ; ", prefix = " — ")
        Log.i(
            "WallpaperSwitcher",
            "préchargement terminé : $summary, $neverUsed jamais utilisée(s) au total, $cachedCount en cache, " +
                "$megabytes Mo, $evicted évincée(s)${errorText ?: ""}"
        )
        return PrefetchReport(cycleStart, target, entries = results)
    }

    private suspend fun downloadLocalPages(
        local: LocalFolderSource,
        folder: String?,
        cache: ImageCache,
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
                local.manifest(folder)
            } catch (e: IOException) {
                // An unreadable scan ends the local pass, keeps the copies already made and
                // records the failure for the report.
                failureNotes.add(e.message ?: "manifeste illisible")
                return downloaded
            }
            val missing = scan.items.filter { image -> !cache.contains(image.sha1) }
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
                val cacheName = page.fileName
                // Each copy is staged in a ".part" file that the finally block deletes whether the
                // copy and add succeed or fail.
                val dest = cache.temporaryFile(cacheName)
                try {
                    local.download(page, dest)
                    val added = cache.commit(
                        RotationSettings.SOURCE_LOCAL,
                        page.sha1,
                        cacheName,
                        page.width,
                        page.height,
                        dest,
                        description = page.description,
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
        source: RemoteSource,
        cache: ImageCache,
        needed: Int,
        wallDeadline: Long,
        failureNotes: MutableList<String>,
    ): Int {
        if (needed <= 0) return 0
        val pages = try {
            // Only one page is listed per cycle; a listing failure is noted and nothing is
            // downloaded.
            source.discover()
        } catch (e: IOException) {
            failureNotes.add(e.message ?: "découverte impossible")
            return 0
        }
        val missing = pages.filter { page -> !cache.contains(page.remoteId) }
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
        source: RemoteSource,
        page: RemoteCandidate,
        cache: ImageCache,
    ): Boolean {
        val name = page.fileName
        val dest = cache.temporaryFile(name)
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
                val cached = cache.commit(
                    source.id,
                    page.remoteId,
                    page.fileName,
                    width,
                    height,
                    dest,
                    page.author,
                    page.permalink,
                    page.description,
                )
                return cached != null
            }
            Log.i("WallpaperSwitcher", "image trop petite ignorée (${width}x$height) : ${page.fileName}")
            return false
        } catch (e: IOException) {
            // Only IOException is caught here; any other exception propagates through runPrefetch
            // to the handler in doWork, which ends the whole cycle.
            Log.w("WallpaperSwitcher", "image de ${source.id} ignorée (${page.remoteId}) : ${e.message}")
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
        cache: ImageCache,
        notes: List<String>,
    ): SourcePrefetchReport {
        // The after count is re-read from the cache; if the source is absent there, it falls back
        // to before plus downloaded.
        val after = cache.reserveCountsBySource()[id] ?: (before + downloaded)
        val error = if (notes.isEmpty()) null else notes.joinToString(" ; ")
        return SourcePrefetchReport(id, before, missing, downloaded, after, error)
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

        /** Vrai si une source choisie a moins d'images jamais utilisées que la cible. */
        fun isNeeded(settings: RotationSettings, cache: ImageCache): Boolean {
            val reserve = cache.reserveCountsBySource()
            return settings.enabledSourceIds.any { (reserve[it] ?: 0) < settings.prefetchTarget }
        }
    }
}
