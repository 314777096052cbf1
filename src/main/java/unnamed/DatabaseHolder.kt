/*
 * Builds the settings screen state as one combined flow, and handles importing, exporting and
 * refreshing the configuration. The mutable flows declared at the top are written by the screen
 * and by these methods, and they are merged with repository and scheduler flows into
 * settingsState. The merge is made of nested combine calls that feed buildRotationSettings.
 * Imports parse JSON and then write through to the settings repository and the scheduler. Exports
 * read the current settings once and write them out as indented JSON.
 */
package unnamed

import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import java.time.Instant

// État de l'écran de réglages, import et export de la configuration.
class DatabaseHolder(application: Application) : AndroidViewModel(application) {

    val container: AppContainer = appContainer(application)

    /**
     * The public MutableStateFlow fields below are inputs that callers set directly; each one is
     * an upstream of settingsState, so any write to one triggers a rebuild of the whole screen
     * state.
     */
    val testing: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val editedUrl: MutableStateFlow<String?> = MutableStateFlow(null)
    val editedToken: MutableStateFlow<String?> = MutableStateFlow(null)
    val connectionError: MutableStateFlow<String?> = MutableStateFlow(null)
    val refreshing: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val exportedText: MutableStateFlow<String?> = MutableStateFlow(null)
    /**
     * importConfig sets this to a HealthChannel holding the refusal reason when an import is
     * refused, or to an ImportApplied when it succeeds.
     */
    val importMessage: MutableStateFlow<Any?> = MutableStateFlow(null)
    val pendingImport: MutableStateFlow<String?> = MutableStateFlow(null)
    val testResult: MutableStateFlow<String?> = MutableStateFlow(null)
    val favoritesExpanded: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val selectedFavorite: MutableStateFlow<String?> = MutableStateFlow(null)

    // Vrai si l'installeur déclaré (non vide) est l'appli elle-même.
    val installedFromStore: Boolean

    // Vrai si Obtainium est installé et lançable.
    val hasLaunchIntent: Boolean
    /**
     * It starts from the positional defaults built in init and only changes once every combined
     * source has emitted at least once.
     */
    val settingsState: StateFlow<RotationSettings>
    val historyState: StateFlow<List<Any?>>

    init {
        val packageHelper = container.packageHelper
        val context = packageHelper.context
        // The install-source API is used from API 30 upward; older releases fall back to the
        // deprecated getter.
        val installer: String? =
            if (Build.VERSION.SDK_INT >= 30) {
                try {
                    packageHelper.packageManager
                        .getInstallSourceInfo(context.packageName)
                        .installingPackageName
                } catch (e: PackageManager.NameNotFoundException) {
                    null
                }
            } else {
                @Suppress("DEPRECATION")
                packageHelper.packageManager.getInstallerPackageName(context.packageName)
            }
        // A blank installer name is turned into null first, and null never equals the package
        // name, so an empty installer gives false.
        installedFromStore =
            (if (installer == null || installer.isBlank()) null else installer) ==
                getApplication<Application>().packageName

        // addFlags returns the same intent, so this is non-null exactly when the package manager
        // returns a launch intent.
        hasLaunchIntent =
            container.packageHelper
                .packageManager
                .getLaunchIntentForPackage("dev.imranr.obtainium")
                ?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) != null

        // These stateIn calls give flows that already hold a value (null, an empty set, IDLE), so
        // the combine calls below can emit without waiting on the repositories.
        val cacheUsage =
            container.cacheRepository.usage.stateIn(viewModelScope, SharingStarted.Eagerly, null)
        val cachedEntries =
            container.cacheRepository.entries
                .map { it.toSet() }
                .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())
        val schedulerState =
            container.scheduler.state.stateIn(viewModelScope, SharingStarted.Eagerly, ImportState.IDLE)

        // combine has typed overloads for at most five flows, so testing and testResult are paired
        // first to fit the rest into one call.
        val connection =
            combine(
                combine(testing, testResult) { enCours, resultat -> enCours to resultat },
                editedUrl,
                connectionError,
                refreshing,
                editedToken,
            ) { test, url, erreur, rafraichit, jeton -> listOf(test, url, erreur, rafraichit, jeton) }
        val status =
            combine(
                exportedText,
                importMessage,
                pendingImport,
                cacheUsage,
                schedulerState,
            ) { export, message, attente, cache, etat -> listOf(export, message, attente, cache, etat) }
        val favorites =
            combine(
                favoritesExpanded,
                selectedFavorite,
                container.favoritesRepository.favorites,
            ) { ouvert, choisi, liste -> Triple(ouvert, choisi, liste) }
        // connection, status and favorites are grouped into a Triple so that the outer combines
        // stay within the typed arity.
        val panels =
            combine(connection, status, favorites) { a, b, c -> Triple(a, b, c) }
        // The usedBytes flow emits a single value, taken when this chain is first collected, so
        // this slot does not change for the life of the view model.
        val details =
            combine(
                panels,
                flow { emit(container.cacheRepository.usedBytes()) },
                cachedEntries,
            ) { a, b, c -> Triple(a, b, c) }
        // combine waits until settings, nextRun and details have each emitted, and details in turn
        // depends on every flow above it, so the screen keeps the initial value until then.
        val uiState =
            combine(
                container.settingsRepository.settings,
                container.scheduler.nextRun,
                details,
            ) { settings, prochain, reste ->
                buildRotationSettings(settings, prochain, reste, installedFromStore, hasLaunchIntent)
            }

        // These are positional defaults, in constructor order, shown until uiState first emits.
        val initial =
            RotationSettings(
                true,
                SourceTarget.DEFAULT,
                PrefetchMode.DEFAULT,
                "Unsplash \u00b7 Reddit \u00b7 dossier du PC (\u00e0 venir)",
                emptyList<Any?>(),
                null,
                null,
                0,
                0,
                0L,
                emptySet<Any?>(),
                emptySet<Any?>(),
                false,
                null,
                null,
                null,
                false,
                1380,
                420,
                true,
                524288000L,
                8,
                false,
                ImportState.IDLE,
                null,
                emptySet<Any?>(),
                0,
                false,
                emptyList<Any?>(),
                0,
                null,
                null,
                null,
                false,
                "",
                "",
                null,
                false,
                false,
                "",
                "",
                "portrait",
                false,
                "",
                "top",
                "day",
                "",
                0,
                PanelState(true, null, null, null, null, null, PanelIdle, false, null, true, false),
            )
        // Eager sharing starts collecting at once in viewModelScope, so the upstream chain stays
        // active while the view model is alive, even with no subscriber.
        settingsState =
            uiState.stateIn(
                viewModelScope,
                SharingStarted.Eagerly,
                initial,
            )
        // This starts as an empty list until the history repository emits.
        historyState =
            container.historyRepository.history.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    }

    /**
     * Importe une sauvegarde depuis un texte JSON brut : enregistre la
     * configuration, replanifie la rotation et, si elle est activée,
     * lance un préchargement.
     */
    suspend fun importConfig(texte: String) {
        // Only ConfigException and JSONException are turned into a refusal; any other exception
        // from parse propagates to the caller.
        val resultat =
            try {
                ValuesCell(WallpaperSwitcherHelper.parse(texte))
            } catch (e: ConfigException) {
                RootOptState(e.message ?: "sauvegarde illisible")
            } catch (e: JSONException) {
                RootOptState("texte JSON illisible (" + (e.message ?: "syntaxe invalide") + ")")
            }
        when (resultat) {
            is RootOptState -> {
                // The reason is either the exception message or a fallback text, so it is never
                // null.
                val raison = resultat.reason
                Log.w("WallpaperSwitcher", "import refus\u00e9 : ".plus(raison))
                importMessage.value = HealthChannel(raison)
            }

            is ValuesCell -> {
                val (importedConfig) = resultat
                // The configuration is saved first, then the rotation is rescheduled, and a
                // prefetch runs only when the imported config is enabled.
                container.settingsRepository.save(importedConfig)
                container.scheduler.scheduleRotation()
                if (importedConfig.enabled) container.scheduler.prefetchNow()
                // This is true if either secret is present in the imported config, for example a
                // token with no Unsplash key.
                val secretsInclus =
                    importedConfig.localSourceToken != null || importedConfig.unsplashAccessKey != null
                Log.i("WallpaperSwitcher", "configuration import\u00e9e (secrets inclus=$secretsInclus)")
                importMessage.value = ImportApplied(secretsInclus)
            }
        }
    }

    /**
     * Sérialise les réglages courants en JSON. Les secrets (jeton de la
     * source locale, clé Unsplash) ne sont inclus que sur demande et s'ils
     * ne sont pas vides.
     */
    suspend fun exporterConfig(inclureSecrets: Boolean): String {
        // first() takes the current settings once, so later changes do not affect this export.
        val settings = container.settingsRepository.settings.first()
        // A secret is kept only when inclureSecrets is true and the value is not blank. For
        // example, with the flag set and a token of "  ", the result is null.
        val localSourceToken =
            if (!inclureSecrets || settings.localSourceToken.isBlank()) null else settings.localSourceToken
        val unsplashAccessKey =
            if (!inclureSecrets || settings.unsplashAccessKey.isBlank()) null else settings.unsplashAccessKey
        val json = JSONObject()
        // These header fields identify the format and schema version of the file.
        json.put("format", "wallpaper-switcher/config")
        json.put("schema", 1)
        json.put("appVersion", "0.19.0")
        json.put("exportedAt", Instant.now().toString())
        json.put("enabled", settings.enabled)
        json.put("intervalMinutes", settings.interval.minutes)
        json.put("target", settings.target.name)
        json.put("quietHoursEnabled", settings.quietHoursEnabled)
        json.put("respectDnd", settings.respectDnd)
        json.put("quietHoursStartMinutes", settings.quietHoursStartMinutes)
        json.put("quietHoursEndMinutes", settings.quietHoursEndMinutes)
        json.put("cacheMaxBytes", settings.cacheMaxBytes)
        json.put("prefetchTarget", settings.prefetchTarget)
        json.put("prefetchOnMobileData", settings.prefetchOnMobileData)
        json.put("cooldownSize", settings.cooldownSize)
        json.put("dynamicColors", settings.dynamicColors)
        json.put("localSourceEnabled", settings.localSourceEnabled)
        json.put("localSourceUrl", settings.localSourceUrl)
        // A missing secret is written as JSON null, so the key is still present in the output.
        json.put("localSourceToken", localSourceToken ?: JSONObject.NULL)
        json.put("unsplashEnabled", settings.unsplashEnabled)
        json.put("unsplashQuery", settings.unsplashQuery)
        json.put("unsplashOrientation", settings.unsplashOrientation)
        json.put("unsplashAccessKey", unsplashAccessKey ?: JSONObject.NULL)
        json.put("redditEnabled", settings.redditEnabled)
        json.put("redditSubreddits", settings.redditSubreddits)
        json.put("redditSort", settings.redditSort)
        json.put("redditWindow", settings.redditWindow)
        // The object is serialised with an indent of two spaces.
        return json.toString(2)
    }

    /**
     * Lance une actualisation, sauf si une est déjà en cours.
     */
    fun actualiser() {
        // This guard stops a second refresh from starting while one is already running.
        if (refreshing.value) return
        // The flag is set before launch, so a call made right after this one already sees true and
        // returns.
        refreshing.value = true
        viewModelScope.launch {
            try {
                container.cacheRepository.refresh()
            } finally {
                // The flag is cleared in finally, so it is reset even when refresh throws or the
                // coroutine is cancelled.
                refreshing.value = false
            }
        }
    }
}
