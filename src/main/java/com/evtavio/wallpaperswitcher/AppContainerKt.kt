@file:JvmName("AppContainerKt")

package com.evtavio.wallpaperswitcher

import android.content.Context

/** Point d'entrée unique vers le conteneur, depuis n'importe quel composant Android. */
val Context.appContainer: AppContainer
    get() = (applicationContext as WallpaperSwitcherApp).container
