/*
 * Performs one manual wallpaper change. It reads the current settings, may drop the most recently
 * applied image, picks the next cached image for the configured sources and applies it. After that
 * it updates the last-switch time, image usage and preload demand. Each of the three outcomes
 * (empty reserve, failed apply, applied) writes one history entry through recordHistory. Each also
 * returns a matching result object that carries whether a ban removed an image.
 */
package unnamed

import android.util.Log
import com.evtavio.wallpaperswitcher.R
import com.evtavio.wallpaperswitcher.data.cache.ImageCache
import com.evtavio.wallpaperswitcher.data.settings.SettingsRepository
import com.evtavio.wallpaperswitcher.data.status.CycleLogStore
import com.evtavio.wallpaperswitcher.data.status.CycleOutcome
import com.evtavio.wallpaperswitcher.data.status.CycleReport
import com.evtavio.wallpaperswitcher.domain.image.TargetSize
import com.evtavio.wallpaperswitcher.domain.rotation.RotationPolicy
import com.evtavio.wallpaperswitcher.wallpaper.ApplyResult
import com.evtavio.wallpaperswitcher.wallpaper.ImageOrigin
import com.evtavio.wallpaperswitcher.wallpaper.WallpaperApplier
import com.evtavio.wallpaperswitcher.work.ScheduleCoordinator
import java.io.File
import java.time.Instant
import kotlin.random.Random
import kotlinx.coroutines.flow.first

class ManualWallpaperSwitcher(
    private val settings: SettingsRepository,
    private val imageStore: ImageCache,
    private val wallpaperApplier: WallpaperApplier,
    private val scheduler: ScheduleCoordinator,
    private val cycleLog: CycleLogStore,
) {
    /**
     * The " · image bannie" suffix is added only to non-APPLIED entries, because the applied
     * message carries its own ban note; for example, a FAILED entry after a ban ends in "· manuel
     * · image bannie".
     */
    private suspend fun recordHistory(
        status: CycleOutcome,
        message: String,
        sourceId: String? = null,
        description: String? = null,
        reserveAfter: Int? = null,
        banned: Boolean = false,
    ) {
        cycleLog.record(
            CycleReport(
                atEpochMs = Instant.now().toEpochMilli(),
                outcome = status,
                detail = message + if (banned && status != CycleOutcome.APPLIED) " · image bannie" else "",
                sourceId = sourceId,
                description = description,
                reserveAfter = reserveAfter,
            )
        )
    }

    /**
     * Returns ManualEmptyReserve, ManualFailed or ManualApplied; the declared type is Any?, so
     * callers have to check the runtime type.
     */
    suspend fun switchWallpaper(
        mode: WorkMode,
        targetSize: TargetSize,
    ): Any? {
        val settings = this.settings.settings.first()
        // Runs before every cache lookup below, so the ban, the pick and the counts all work on
        // the pruned cache.
        imageStore.reconcile()

        // Only BAN_AND_NEXT removes the latest applied image; the flag is true only when remove
        // reports success, and false when there is no such image.
        val banned = if (mode == WorkMode.BAN_AND_NEXT) {
            imageStore.historyEntries(1).firstOrNull()?.let { latest ->
                val removed = imageStore.remove(latest.remoteId)
                if (removed) {
                    Log.i("WallpaperSwitcher", "application manuelle : image bannie (${latest.remoteId}, ${latest.sourceId})")
                }
                removed
            } ?: false
        } else {
            false
        }

        val sources = settings.enabledSourceIds
        val cooldownSize = settings.cooldownSize
        val images = imageStore.candidates(sources)
        val rotationState = imageStore.rotationState(cooldownSize)
        // With no sources, nothing is picked and picked stays null.
        val picked = if (sources.isEmpty()) null else RotationPolicy.pick(
            images,
            rotationState,
            cooldownSize,
            sources,
            Random,
        )

        // S'il reste des sources mais qu'aucune image n'est disponible, on ne garde pas le fond
        // d'écran actuel en silence : on demande un préchargement et on le signale.
        if (picked == null && sources.isNotEmpty()) {
            Log.i("WallpaperSwitcher", "application manuelle : aucune image non encore utilisée → préchargement demandé")
            scheduler.enqueuePrefetch()
            recordHistory(
                CycleOutcome.EMPTY_RESERVE,
                sources.sorted().joinToString("+") + " · manuel",
                banned = banned,
            )
            return ManualEmptyReserve(banned)
        }

        // A null pick reaches this point only when sources is empty; the applier then gets
        // the sample drawable instead of an image file.
        val origin = picked?.let { ImageOrigin.LocalFile(File(it.localPath)) } ?: ImageOrigin.DrawableResource(R.drawable.m1_sample_wallpaper)
        // On failure, the last-switch time, image usage and preload are left untouched, and the
        // method returns early.
        val applied = when (val result = wallpaperApplier.apply(origin, settings.target, targetSize)) {
            is ApplyResult.Success -> result
            is ApplyResult.Failure -> {
                val reason = result.reason
                Log.w("WallpaperSwitcher", "application manuelle en échec ($reason) — fond d'écran conservé")
                recordHistory(
                    CycleOutcome.FAILED,
                    "$reason · manuel",
                    banned = banned,
                )
                return ManualFailed(result, banned)
            }
        }

        // Recorded even when no image was picked, that is, when sources is empty.
        this.settings.markApplied(Instant.now())

        picked?.let { image ->
            imageStore.markApplied(image.remoteId)
        }
        val counts = imageStore.countsBySource()
        // Preload is requested if any source has fewer images than prefetchTarget, and a source
        // absent from the map counts as 0; for example, target 5, sources [a, b] and counts {a=5}
        // trigger it because of b.
        if (settings.enabledSourceIds.any { (counts[it] ?: 0) < settings.prefetchTarget }) {
            scheduler.enqueuePrefetch()
        }
        // Counted after touch and the preload check; the same number goes into the log line and
        // into reserveAfter.
        val reserveLeft = imageStore.reserveCount(sources)
        Log.i(
            "WallpaperSwitcher",
            buildString {
                append("application manuelle : ")
                append(applied.width)
                append("x")
                append(applied.height)
                append(" appliqué, ")
                append(reserveLeft)
                append(" image(s) non encore utilisée(s)")
                if (banned) append(", image précédente bannie")
            }
        )

        recordHistory(
            status = CycleOutcome.APPLIED,
            message = buildString {
                append(applied.width)
                append("x")
                append(applied.height)
                append(" px, cible ")
                append(settings.target)
                append(" · manuel")
                if (banned) append(" · image précédente bannie")
            },
            sourceId = picked?.sourceId,
            description = picked?.description,
            reserveAfter = reserveLeft,
        )
        // description is null when no image was picked.
        return ManualApplied(applied, picked?.description, banned)
    }
}

/** Résultats d'un changement manuel ; [banned] dit si l'image précédente a été bannie. */
data class ManualEmptyReserve(val banned: Boolean)
data class ManualFailed(val failure: ApplyResult.Failure, val banned: Boolean)
data class ManualApplied(val success: ApplyResult.Success, val description: String?, val banned: Boolean)
