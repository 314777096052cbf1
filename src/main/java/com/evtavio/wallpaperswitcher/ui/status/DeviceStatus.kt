package com.evtavio.wallpaperswitcher.ui.status

/**
 * État du téléphone : notifications, restrictions d'arrière‑plan,
 * service de fond d'écran et ne pas déranger.
 */
data class DeviceStatus(
    val notificationsEnabled: Boolean,
    val batteryUnrestricted: Boolean,
    val wallpaperServiceConfigured: Boolean,
    val doNotDisturbActive: Boolean = false,
)
