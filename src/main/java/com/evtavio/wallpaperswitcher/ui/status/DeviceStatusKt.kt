/*
 * Builds a DeviceStatus snapshot from system services and holds it in Compose state. It reads the
 * snapshot again on every ON_RESUME, so changes made in system settings show up when the screen
 * comes back.
 */
@file:JvmName("DeviceStatusKt")

package com.evtavio.wallpaperswitcher.ui.status

import android.content.Context
import android.os.PowerManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect

/**
 * Rafraîchit l'état chaque fois que l'écran revient au premier plan.
 */
@Composable
fun rememberDeviceStatus(): DeviceStatus {
    val context = LocalContext.current
    // The first read runs during initial composition only, and remember keeps this same state
    // object across recompositions.
    val state = remember { mutableStateOf(readDeviceStatus(context)) }
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        state.value = readDeviceStatus(context)
    }
    return state.value
}

private fun readDeviceStatus(context: Context): DeviceStatus =
    DeviceStatus(
        notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled(),
        batteryUnrestricted =
        context.getSystemService(PowerManager::class.java)
            ?.isIgnoringBatteryOptimizations(context.packageName) == true,
        wallpaperServiceConfigured = false,
        doNotDisturbActive = DndState.isActive(context),
    )
