/*
 * Turns a SettingsSnapshot into a tagged JSON export and back again. encode writes a header
 * (format, schema, app version, export time) and then every snapshot field under its own key.
 * decode runs parse, which checks the header first, then reads each key through the required and
 * optional helpers and validates ranges and allowed values. It builds a snapshot only once every
 * check has passed. Each violation is thrown as the private MalformedSnapshot, and decode turns
 * it, along with JSON syntax errors, into a DecodeResult.Malformed carrying a French message.
 */
package com.evtavio.wallpaperswitcher.data.settings

import com.evtavio.wallpaperswitcher.data.optTextOrNull
import com.evtavio.wallpaperswitcher.data.source.local.ServerUrl
import com.evtavio.wallpaperswitcher.domain.schedule.Interval
import com.evtavio.wallpaperswitcher.domain.wallpaper.WallpaperTarget
import java.time.Instant
import org.json.JSONException
import org.json.JSONObject

/**
 * Format de la sauvegarde des réglages : encodage en JSON et relecture
 * validée, clé par clé.
 */
object SettingsSnapshotCodec {

    /**
     * Identifie le texte : un fichier d'un autre format est refusé avec un
     * mot juste, pas avec « champ manquant ».
     */
    const val FORMAT = "wallpaper-switcher/config"
    /**
     * parse accepts exactly this value, and any other number, lower or higher, is rejected.
     */
    const val SCHEMA_VERSION = 1

    // Plancher du budget de cache : 16 Mio.
    private const val MIN_CACHE_BYTES = 16_777_216L

    /**
     * These are inclusive upper bounds checked by parse, and 0 is accepted for both, so 64 passes
     * and 65 fails.
     */
    private const val MAX_PREFETCH_TARGET = 64
    private const val MAX_COOLDOWN_SIZE = 500

    fun encode(
        snapshot: SettingsSnapshot,
        appVersion: String,
        exportedAt: Instant = Instant.now(),
        pretty: Boolean = true,
    ): String {
        val root = JSONObject().apply {
            put("format", FORMAT)
            put("schema", SCHEMA_VERSION)
            put("appVersion", appVersion)
            put("exportedAt", exportedAt.toString())

            put("enabled", snapshot.enabled)
            put("intervalMinutes", snapshot.intervalMinutes)
            put("target", snapshot.target)

            put("quietHoursEnabled", snapshot.quietHoursEnabled)
            put("respectDnd", snapshot.respectDnd)
            put("quietHoursStartMinutes", snapshot.quietHoursStartMinutes)
            put("quietHoursEndMinutes", snapshot.quietHoursEndMinutes)

            put("cacheMaxBytes", snapshot.cacheMaxBytes)
            put("prefetchTarget", snapshot.prefetchTarget)
            put("prefetchOnMobileData", snapshot.prefetchOnMobileData)
            put("cooldownSize", snapshot.cooldownSize)
            put("dynamicColors", snapshot.dynamicColors)

            put("localSourceEnabled", snapshot.localSourceEnabled)
            put("localSourceUrl", snapshot.localSourceUrl)
            // Nullable fields are written as JSONObject.NULL rather than as Kotlin null, which
            // org.json treats as removing the key, so the export lists every key and
            // optionalString reads it back as null.
            put("localSourceFolder", snapshot.localSourceFolder ?: JSONObject.NULL)
            put("localSourceToken", snapshot.localSourceToken ?: JSONObject.NULL)

            put("unsplashEnabled", snapshot.unsplashEnabled)
            put("unsplashQuery", snapshot.unsplashQuery)
            put("unsplashOrientation", snapshot.unsplashOrientation)
            put("unsplashAccessKey", snapshot.unsplashAccessKey ?: JSONObject.NULL)

            put("redditEnabled", snapshot.redditEnabled)
            put("redditSubreddits", snapshot.redditSubreddits)
            put("redditSort", snapshot.redditSort)
            put("redditWindow", snapshot.redditWindow)
        }
        return if (pretty) root.toString(2) else root.toString()
    }

    /** Les erreurs de format et de syntaxe JSON deviennent un [DecodeResult.Malformed]. */
    fun decode(json: String): DecodeResult = try {
        DecodeResult.Ok(parse(json))
    } catch (error: MalformedSnapshot) {
        DecodeResult.Malformed(error.message ?: "sauvegarde illisible")
    } catch (error: JSONException) {
        // Syntax errors from the JSONObject constructor land here; the message wraps the library
        // text, or a fallback when there is none.
        DecodeResult.Malformed("texte JSON illisible (${error.message ?: "syntaxe invalide"})")
    }

    private fun parse(json: String): SettingsSnapshot {
        val root = JSONObject(json)

        // The header is checked before any field so that a foreign JSON file fails with a format
        // message, and a missing format falls back to a value that never matches.
        if ((root.optTextOrNull("format") ?: "") != FORMAT) {
            throw MalformedSnapshot("ce texte n'est pas une sauvegarde Wallpaper Switcher")
        }
        val schema = root.optInt("schema", -1)
        if (schema != SCHEMA_VERSION) {
            throw MalformedSnapshot("version de sauvegarde $schema non prise en charge (attendu : 1)")
        }

        val intervalMinutes = requiredInt(root, "intervalMinutes")
        // Interval.ofMinutes returns null for a minute count it does not support, and that becomes
        // an error; the stored value is then taken back from the interval.
        val interval = Interval.ofMinutes(intervalMinutes)
            ?: throw MalformedSnapshot("intervalle inconnu : $intervalMinutes minutes")

        val targetName = requiredString(root, "target")
        // The match on enum entry names is exact and case-sensitive, which is the same form parse
        // stores in target.
        val target = WallpaperTarget.entries.firstOrNull { it.name == targetName }
            ?: throw MalformedSnapshot("cible inconnue : « $targetName »")

        val unsplashOrientation = requiredString(root, "unsplashOrientation")
        // Each of the three string settings must belong to its allowed set in RotationSettings,
        // and no case or whitespace normalisation is done before the check.
        if (unsplashOrientation !in RotationSettings.UNSPLASH_ORIENTATIONS) {
            throw MalformedSnapshot("orientation Unsplash inconnue : « $unsplashOrientation »")
        }
        val redditSort = requiredString(root, "redditSort")
        if (redditSort !in RotationSettings.REDDIT_SORTS) {
            throw MalformedSnapshot("tri Reddit inconnu : « $redditSort »")
        }
        val redditWindow = requiredString(root, "redditWindow")
        if (redditWindow !in RotationSettings.REDDIT_WINDOWS) {
            throw MalformedSnapshot("fenêtre Reddit inconnue : « $redditWindow »")
        }

        val cacheMaxBytes = requiredLong(root, "cacheMaxBytes")
        // Only a floor is enforced here, with no upper limit.
        if (cacheMaxBytes < MIN_CACHE_BYTES) {
            throw MalformedSnapshot("budget de cache trop petit : $cacheMaxBytes octets")
        }
        val prefetchTarget = requiredInt(root, "prefetchTarget")
        if (prefetchTarget !in 0..MAX_PREFETCH_TARGET) {
            throw MalformedSnapshot("cible de préchargement hors bornes : $prefetchTarget")
        }
        // A missing or null value falls back to false, unlike the required booleans, which fail
        // when absent.
        val prefetchOnMobileData = optionalBoolean(root, "prefetchOnMobileData", default = false)
        val cooldownSize = requiredInt(root, "cooldownSize")
        if (cooldownSize !in 0..MAX_COOLDOWN_SIZE) {
            throw MalformedSnapshot("anti-répétition hors bornes : $cooldownSize")
        }
        val dynamicColors = optionalBoolean(root, "dynamicColors", default = false)

        // Both values are minutes since midnight, each bounded by requiredMinutes, and no ordering
        // is checked, so a start of 1320 with an end of 420 is accepted.
        val quietHoursStartMinutes = requiredMinutes(root, "quietHoursStartMinutes")
        val quietHoursEndMinutes = requiredMinutes(root, "quietHoursEndMinutes")

        // A blank address is kept as empty text, meaning no local source; anything else must pass
        // ServerUrl.normalize, and its normalised form is what gets stored.
        val localSourceUrl = requiredString(root, "localSourceUrl").let { raw ->
            if (raw.isBlank()) {
                ""
            } else {
                ServerUrl.normalize(raw)
                    ?: throw MalformedSnapshot("adresse du PC invalide : « $raw »")
            }
        }

        // The snapshot is built only after the validations above, so it is never partly filled;
        // the remaining booleans and strings are still type-checked here, in argument order.
        return SettingsSnapshot(
            enabled = requiredBoolean(root, "enabled"),
            intervalMinutes = interval.minutes,
            target = target.name,
            quietHoursEnabled = requiredBoolean(root, "quietHoursEnabled"),
            respectDnd = requiredBoolean(root, "respectDnd"),
            quietHoursStartMinutes = quietHoursStartMinutes,
            quietHoursEndMinutes = quietHoursEndMinutes,
            cacheMaxBytes = cacheMaxBytes,
            prefetchTarget = prefetchTarget,
            prefetchOnMobileData = prefetchOnMobileData,
            cooldownSize = cooldownSize,
            dynamicColors = dynamicColors,
            // Le réglage n'a pas de sens sans adresse.
            localSourceEnabled = requiredBoolean(root, "localSourceEnabled") && localSourceUrl.isNotBlank(),
            localSourceUrl = localSourceUrl,
            localSourceFolder = root.optionalString("localSourceFolder"),
            localSourceToken = root.optionalString("localSourceToken"),
            unsplashEnabled = requiredBoolean(root, "unsplashEnabled"),
            unsplashQuery = requiredString(root, "unsplashQuery"),
            unsplashOrientation = unsplashOrientation,
            unsplashAccessKey = root.optionalString("unsplashAccessKey"),
            redditEnabled = requiredBoolean(root, "redditEnabled"),
            redditSubreddits = requiredString(root, "redditSubreddits"),
            redditSort = redditSort,
            redditWindow = redditWindow,
        )
    }

    /**
     * The type check is strict: a JSON null comes back from get as JSONObject.NULL and fails the
     * cast, so a null value reports a type error rather than a missing field.
     */
    private fun requiredBoolean(root: JSONObject, key: String): Boolean =
        required(root, key) as? Boolean
            ?: throw MalformedSnapshot("« $key » doit être un booléen")

    private fun requiredInt(root: JSONObject, key: String): Int =
        (required(root, key) as? Number)?.toInt()
            ?: throw MalformedSnapshot("« $key » doit être un nombre")

    private fun requiredLong(root: JSONObject, key: String): Long =
        (required(root, key) as? Number)?.toLong()
            ?: throw MalformedSnapshot("« $key » doit être un nombre")

    private fun requiredString(root: JSONObject, key: String): String =
        required(root, key) as? String
            ?: throw MalformedSnapshot("« $key » doit être un texte")

    /**
     * Accepts 0 through 1439, the minutes of one day, so 1440 or -1 is rejected.
     */
    private fun requiredMinutes(root: JSONObject, key: String): Int =
        requiredInt(root, key).also { value ->
            if (value !in 0..1439) {
                throw MalformedSnapshot("« $key » hors bornes : $value minutes")
            }
        }

    /**
     * Missing, null, blank or whitespace-only values all read as null, present text is trimmed,
     * and a non-text value still throws through requiredString.
     */
    private fun JSONObject.optionalString(key: String): String? =
        if (has(key) && !isNull(key)) requiredString(this, key).trim().ifEmpty { null } else null

    private fun optionalBoolean(root: JSONObject, key: String, default: Boolean): Boolean =
        if (root.has(key) && !root.isNull(key)) requiredBoolean(root, key) else default

    /**
     * Only an absent key gives the missing-field message, which keeps absence distinct from a
     * wrong type.
     */
    private fun required(root: JSONObject, key: String): Any {
        if (!root.has(key)) throw MalformedSnapshot("champ manquant : « $key »")
        return root.get(key)
    }

    /** Interne : [decode] la ramasse aussitôt. */
    private class MalformedSnapshot(detail: String) : Exception(detail)
}
