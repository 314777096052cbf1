package com.evtavio.wallpaperswitcher

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as Android does (WallpaperSwitcherApp, then MainActivity) and shows each tab in
 * turn: its visible texts are printed and a screenshot is saved to target/start-<tab>.png. The
 * README's start command runs this class.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityStartTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun showsEachTab() {
        assertTrue(rule.activity.application is WallpaperSwitcherApp)
        val shown = listOf("Tableau de bord", "Historique", "Diagnostic").map { tab ->
            rule.onNodeWithText(tab).performClick()
            rule.waitForIdle()
            val texts = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
                .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
            println("— onglet « $tab » : " + texts.joinToString(" | "))
            File("target/start-${tab.replace(' ', '-')}.png").outputStream().use {
                val view = rule.activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            texts
        }
        assertTrue(shown[0].containsAll(listOf("Changer maintenant", "Précharger maintenant", "Tester")))
        assertTrue(shown[1].contains("Aucun fond d'écran appliqué pour l'instant"))
        // The start-up catch-up may already have logged a cycle here, so the card's content is not checked.
        assertTrue(shown[2].containsAll(listOf("État de la rotation, de la réserve et des réglages", "Dernier cycle")))
    }
}
