/*
 * What UpdateInstallReceiver hands its work to: the pending-update store held by the container,
 * the "update problem" notification and the report of an install result.
 */
package com.evtavio.wallpaperswitcher.update

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.widget.Toast
import com.evtavio.wallpaperswitcher.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Mise à jour téléchargée en attente d'installation (chemin de l'APK), gardée dans les préférences. */
class PendingUpdateStore(context: Context) {
    private val prefs = context.getSharedPreferences("updates", Context.MODE_PRIVATE)

    /** `null` efface la mise à jour en attente. */
    fun setPendingUpdate(apkPath: String?) {
        prefs.edit().putString(KEY_PENDING, apkPath).apply()
    }

    companion object {
        const val KEY_PENDING = "pending_update"
    }
}

object UpdateNotifications {
    const val CHANNEL_ID = "updates"

    /** Notification de problème de mise à jour, sur le canal « Mises à jour ». */
    @JvmStatic
    fun show(context: Context, id: Int, title: String, text: String) {
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, context.getString(R.string.update_channel_name), NotificationManager.IMPORTANCE_DEFAULT),
        )
        val notification = Notification.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_tile_change)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
            .build()
        manager.notify(id, notification)
    }
}

/** Annonce le résultat d'une installation à l'utilisateur (toast sur le thread principal). */
class InstallResultReport(private val context: Context, private val message: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.Main) { Toast.makeText(context, message, Toast.LENGTH_LONG).show() }
    }
}
