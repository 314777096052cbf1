/*
 * Performs one manual wallpaper change. It reads the current settings, may drop the most recently
 * applied image, picks the next cached image for the configured sources and applies it. After that
 * it updates the last-switch time, image usage and preload demand. Each of the three outcomes
 * (empty reserve, failed apply, applied) writes one history entry through recordHistory. Each also
 * returns a matching result object that carries whether a ban removed an image.
 */
package unnamed

import android.util.Log
import java.io.File
import java.time.Instant
import kotlin.random.Random
import kotlinx.coroutines.flow.first

class ManualWallpaperSwitcher(
    private val settings: SettingsRepository,
    private val imageStore: DiskCache,
    private val wallpaperApplier: WallpaperApplier,
    private val preloader: WallpaperScheduler,
    private val history: HistoryRepository,
) {
    /**
     * The " · image bannie" suffix is added only to non-APPLIED entries, because the applied
     * message carries its own ban note; for example, a FAILED entry after a ban ends in "· manuel
     * · image bannie".
     */
    private suspend fun recordHistory(
        status: HistoryStatus,
        message: String,
        imagePath: String? = null,
        sourceUrl: String? = null,
        bannedReserveRemaining: Int? = null,
        bannedDuplicate: Boolean = false,
    ) {
        history.add(
            HistoryEntry(
                at = Instant.now().toEpochMilli(),
                status = status,
                message = message + if (bannedDuplicate && status != HistoryStatus.APPLIED) " · image bannie" else "",
                imagePath = imagePath,
                sourceUrl = sourceUrl,
                bannedReserveRemaining = bannedReserveRemaining,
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
        val settings = this.settings.settingsFlow.first()
        // Runs before every cache lookup below, so the ban, the pick and the counts all work on
        // the pruned cache.
        imageStore.pruneMissing()

        // Only BAN_AND_NEXT removes the latest applied image; the flag is true only when remove
        // reports success, and false when there is no such image.
        val bannedZurückgelegte = if (wallpaperMode == WorkMode.BAN_AND_NEXT) {
            imageStore.recentlyApplied(1).firstOrNull()?.let { banned ->
                val zurückgelegt = imageStore.remove(banned.key)
                if (zurückgelegt) {
                    Log.i("WallpaperSwitcher", "application manuelle : image bannie (${banned.key}, ${banned.source})")
                }
                zurückgelegt
            } ?: false
        } else {
            false
        }

        val sources = settings.sources
        val cooldownSize = settings.cooldownSize
        val images = imageStore.imagesFor(sources)
        val posterCounts = imageStore.getStatus(cooldownSize)
        // With no sources, nothing is picked and aktuelleBild stays null.
        val aktuelleBild = if (sources.isEmpty()) null else DiskCacheIterables.pickNext(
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
            preloader.requestPreload()
            recordHistory(
                HistoryStatus.EMPTY_RESERVE,
                sources.sorted().joinToString("+") + " · manuel",
                bannedDuplicate = bannedZurückgelegte,
            )
            return ManualEmptyReserve(bannedZurückgelegte)
        }

        // A null pick reaches this point only when sources is empty; the applier then gets a
        // TextSource instead of an image file.
        val filePath = aktuelleBild?.let { StreamSourceFromString(File(it.filePath)) } ?: TextSource()
        // On failure, the last-switch time, image usage and preload are left untouched, and the
        // method returns early.
        val angewendet = when (val ergebnis = wallpaperApplier.applyWithContext(filePath, settings.target, targetDevice)) {
            is ApplySuccess -> ergebnis
            is ApplyFailure -> {
                val leseFehler = ergebnis.reason
                Log.w("WallpaperSwitcher", "application manuelle en échec ($leseFehler) — fond d'écran conservé")
                recordHistory(
                    HistoryStatus.FAILED,
                    "$leseFehler · manuel",
                    bannedDuplicate = bannedZurückgelegte,
                )
                return ManualFailed(ergebnis, bannedZurückgelegte)
            }
        }

        // Recorded even when no image was picked, that is, when sources is empty.
        this.settings.setLastSwitchAt(Instant.now())

        aktuelleBild?.let { bild ->
            imageStore.touch(bild.key)
        }
        val zählungen = imageStore.countsBySource()
        // Preload is requested if any source has fewer images than prefetchTarget, and a source
        // absent from the map counts as 0; for example, target 5, sources [a, b] and counts {a=5}
        // trigger it because of b.
        if (settings.sources.any { (zählungen[it] ?: 0) < settings.prefetchTarget }) {
            preloader.requestPreload()
        }
        // Counted after touch and the preload check; the same number goes into the log line and
        // into bannedReserveRemaining.
        val nutzbarerBildreserveRestVorgang = imageStore.countMatching(sources)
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
            status = HistoryStatus.APPLIED,
            message = buildString {
                append(angewendet.width)
                append("x")
                append(angewendet.height)
                append(" px, cible ")
                append(settings.target)
                append(" · manuel")
                if (bannedZurückgelegte) append(" · image précédente bannie")
            },
            imagePath = aktuelleBild?.source,
            sourceUrl = aktuelleBild?.sourceUrl,
            bannedReserveRemaining = nutzbarerBildreserveRestVorgang,
        )
        // sourceUrl is null when no image was picked.
        return ManualApplied(angewendet, aktuelleBild?.sourceUrl, bannedZurückgelegte)
    }
}
