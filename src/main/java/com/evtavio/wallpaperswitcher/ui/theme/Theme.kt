/*
 * Material 3 theme of the app: the system's dynamic colours (Android 12+) when asked, otherwise
 * the fixed light or dark scheme; plus the two status colours of the diagnostics cards.
 */
package com.evtavio.wallpaperswitcher.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/** Thème de l'application ; [dynamicColor] suit le réglage « couleurs dynamiques ». */
@Composable
fun WallpaperSwitcherTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit,
) {
    val context = LocalContext.current
    val colorScheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        darkTheme -> darkColorScheme()
        else -> lightColorScheme()
    }
    MaterialTheme(colorScheme = colorScheme, content = content)
}

/** Pastille d'un cycle réussi. */
@Composable
fun statusOkColor(): Color = if (isSystemInDarkTheme()) Color(0xFF81C784) else Color(0xFF2E7D32)

/** Pastille d'un cycle en échec ou interrompu. */
@Composable
fun statusWarnColor(): Color = if (isSystemInDarkTheme()) Color(0xFFFFB74D) else Color(0xFFE65100)
