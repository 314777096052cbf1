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
    private val preloader: ScheduleCoordinator,
    private val history: CycleLogStore,
) {
    /**
     * The " · image bannie" suffix is added only to non-APPLIED entries, because the applied
     * message carries its own ban note; for example, a FAILED entry after a ban ends in "· manuel
     * · image bannie".
     */
    private suspend fun recordHistory(
        status: CycleOutcome,
        message: String,
        imagePath: String? = null,
        sourceUrl: String? = null,
        bannedReserveRemaining: Int? = null,
        bannedDuplicate: Boolean = false,
    ) {
        history.record(
            CycleReport(
                atEpochMs = Instant.now().toEpochMilli(),
                outcome = status,
                detail = message + if (bannedDuplicate && status != CycleOutcome.APPLIED) " · image bannie" else "",
                sourceId = imagePath,
                description = sourceUrl,
                reserveAfter = bannedReserveRemaining,
            )
        )
    }

    /**
     * Returns ManualEmptyReserve, ManualFailed or ManualApplied; the declared type is Any?, so
     * callers have to check the runtime type.
     */
    suspend fun switchWallpaper(
        wallpaperMode: WorkMode,
        targetDevice: TargetSize,
    ): Any? {
        val settings = this.settings.settings.first()
        // Runs before every cache lookup below, so the ban, the pick and the counts all work on
        // the pruned cache.
        imageStore.reconcile()

        // Only BAN_AND_NEXT removes the latest applied image; the flag is true only when remove
        // reports success, and false when there is no such image.
        val bannedZurückgelegte = if (wallpaperMode == WorkMode.BAN_AND_NEXT) {
            imageStore.historyEntries(1).firstOrNull()?.let { banned ->
                val zurückgelegt = imageStore.remove(banned.remoteId)
                if (zurückgelegt) {
                    Log.i("WallpaperSwitcher", "application manuelle : image bannie (${banned.remoteId}, ${banned.sourceId})")
                }
                zurückgelegt
            } ?: false
        } else {
            false
        }

        val sources = settings.enabledSourceIds
        val cooldownSize = settings.cooldownSize
        val images = imageStore.candidates(sources)
        val posterCounts = imageStore.rotationState(cooldownSize)
        // With no sources, nothing is picked and aktuelleBild stays null.
        val aktuelleBild = if (sources.isEmpty()) null else RotationPolicy.pick(
            images,
            posterCounts,
            cooldownSize,
            sources,
            Random,
        )

        // S'il reste des sources mais qu'aucune image n'est disponible, on ne garde pas le fond
        // d'écran actuel en silence : on demande un préchargement et on le signale.
        if (aktuelleBild == null && sources.isNotEmpty()) {
            Log.i("WallpaperSwitcher", "application manuelle : aucune image non encore utilisée → préchargement demandé")
            preloader.enqueuePrefetch()
            recordHistory(
                CycleOutcome.EMPTY_RESERVE,
                sources.sorted().joinToString("+") + " · manuel",
                bannedDuplicate = bannedZurückgelegte,
            )
            return ManualEmptyReserve(bannedZurückgelegte)
        }

        // A null pick reaches this point only when sources is empty; the applier then gets a
        // the sample drawable instead of an image file.
        val filePath = aktuelleBild?.let { ImageOrigin.LocalFile(File(it.localPath)) } ?: ImageOrigin.DrawableResource(R.drawable.m1_sample_wallpaper)
        // On failure, the last-switch time, image usage and preload are left untouched, and the
        // method returns early.
        val angewendet = when (val ergebnis = wallpaperApplier.apply(filePath, settings.target, targetDevice)) {
            is ApplyResult.Success -> ergebnis
            is ApplyResult.Failure -> {
                val leseFehler = ergebnis.reason
                Log.w("WallpaperSwitcher", "application manuelle en échec ($leseFehler) — fond d'écran conservé")
                recordHistory(
                    CycleOutcome.FAILED,
                    "$leseFehler · manuel",
                    bannedDuplicate = bannedZurückgelegte,
                )
                return ManualFailed(ergebnis, bannedZurückgelegte)
            }
        }

        // Recorded even when no image was picked, that is, when sources is empty.
        this.settings.markApplied(Instant.now())

        aktuelleBild?.let { bild ->
            imageStore.markApplied(bild.remoteId)
        }
        val zählungen = imageStore.countsBySource()
        // Preload is requested if any source has fewer images than prefetchTarget, and a source
        // absent from the map counts as 0; for example, target 5, sources [a, b] and counts {a=5}
        // trigger it because of b.
        if (settings.enabledSourceIds.any { (zählungen[it] ?: 0) < settings.prefetchTarget }) {
            preloader.enqueuePrefetch()
        }
        // Counted after touch and the preload check; the same number goes into the log line and
        // into bannedReserveRemaining.
        val nutzbarerBildreserveRestVorgang = imageStore.reserveCount(sources)
        Log.i(
            "WallpaperSwitcher",
            buildString {
                append("application manuelle : ")
                append(angewendet.width)
                append("x")
                append(angewendet.height)
                append(" appliqué, ")
                append(nutzbarerBildreserveRestVorgang)
                append(" image(s) non encore utilisée(s)")
                if (bannedZurückgelegte) append(", image précédente bannie")
            }
        )

        recordHistory(
            status = CycleOutcome.APPLIED,
            message = buildString {
                append(angewendet.width)
                append("x")
                append(angewendet.height)
                append(" px, cible ")
                append(settings.target)
                append(" · manuel")
                if (bannedZurückgelegte) append(" · image précédente bannie")
            },
            imagePath = aktuelleBild?.sourceId,
            sourceUrl = aktuelleBild?.description,
            bannedReserveRemaining = nutzbarerBildreserveRestVorgang,
        )
        // sourceUrl is null when no image was picked.
        return ManualApplied(angewendet, aktuelleBild?.description, bannedZurückgelegte)
    }
}

/** Résultats d'un changement manuel ; [banned] dit si l'image précédente a été bannie. */
data class ManualEmptyReserve(val banned: Boolean)
data class ManualFailed(val failure: ApplyResult.Failure, val banned: Boolean)
data class ManualApplied(val success: ApplyResult.Success, val description: String?, val banned: Boolean)
