/*
 * Handles settings changes and configuration export for DatabaseHolder, and copies a text field's
 * selection to the clipboard. The setters write straight to the settings repository held by
 * settingsStore. exportConfig builds the text first, then publishes the secrets flag and the
 * content to the two pending states, in that order. copySelection reads the selected text before
 * any collapse, because onValueChange replaces the value it reads from.
 */
package unnamed

import android.util.Log
import androidx.compose.foundation.text.HandleState
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.ui.platform.toClipEntry
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.getSelectedText

/**
 * Only saves the include-secrets choice; no export is started here.
 */
suspend fun DatabaseHolder.applyIncludeSecrets(value: Boolean) {
    settingsStore.settingsRepository.setIncludeSecrets(value)
}

/**
 * Produit le texte de la configuration (secrets inclus ou non) et le publie, avec ce choix,
 * dans les états d'export en attente.
 */
suspend fun DatabaseHolder.exportConfig(includeSecrets: Boolean) {
    val text = exportConfigText(includeSecrets)
    Log.i("WallpaperSwitcher", "export de la configuration : ${text.length} caractère(s), secrets inclus=$includeSecrets")
    // The flag is set before the content, so by the time the new text is published, the flag
    // already matches it.
    pendingExportSecrets.value = BooleanHolder(includeSecrets)
    pendingExportContent.value = text
}

suspend fun DatabaseHolder.applyExportFlags(value: Boolean) {
    settingsStore.settingsRepository.setExportFlags(value)
}

/**
 * Enregistre l'option puis, si elle est activée, relance la planification.
 */
suspend fun DatabaseHolder.applySecretsAndEnable(enabled: Boolean) {
    // Turning the option off only saves it; no scheduling call is made in that case.
    settingsStore.settingsRepository.setEnabled(enabled)
    if (enabled) {
        settingsStore.switchScheduler.schedule(true)
    }
}

/**
 * Copie le texte sélectionné dans le presse-papiers et, si demandé, ramène le curseur en fin
 * de sélection. Rien n'est copié pour une sélection vide ou un champ de mot de passe.
 */
suspend fun TextFieldSelectionManager.copySelection(cancelSelection: Boolean) {
    var selectedText: AnnotatedString? = null
    if (!value.selection.collapsed && visualTransformation !is PasswordVisualTransformation) {
        selectedText = value.getSelectedText()
        if (cancelSelection) {
            // selection.max is the end of the selection whatever its direction, so a selection
            // dragged from 7 back to 3 leaves the cursor at 7.
            val cursor = value.selection.max
            val newValue = createTextFieldValue(value.annotatedString, TextRange(cursor, cursor))
            onValueChange(newValue)
            setHandleState(HandleState.None)
        }
    }
    // selectedText stays null for a collapsed selection or a password field, so nothing reaches
    // the clipboard; a null clipboard also skips the copy.
    if (selectedText != null) {
        clipboard?.setClipEntry(selectedText.toClipEntry())
    }
}
