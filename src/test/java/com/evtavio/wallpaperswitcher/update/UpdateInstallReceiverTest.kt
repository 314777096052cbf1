/*
 * Sends UpdateInstallReceiver the broadcasts PackageInstaller would send, one status per test, and
 * checks the result of each. The results are an activity started for confirmation, the pending
 * update removed from the "updates" preferences, or a failure notification with the expected text.
 * send idles the main looper after each broadcast, so the receiver has run before the assertions.
 */
package com.evtavio.wallpaperswitcher.update

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.evtavio.wallpaperswitcher.R
import com.evtavio.wallpaperswitcher.appContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Each PackageInstaller status sent to the receiver as the system sends it. */
@RunWith(RobolectricTestRunner::class)
class UpdateInstallReceiverTest {
    private val context: Application = ApplicationProvider.getApplicationContext()

    private fun send(status: Int, configure: Intent.() -> Unit = {}) {
        context.sendBroadcast(
            Intent(context, UpdateInstallReceiver::class.java)
                .putExtra(PackageInstaller.EXTRA_STATUS, status)
                .apply(configure),
        )
        // Broadcasts are delivered through the main looper, so idling it runs the receiver before
        // the test checks anything.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun pendingUserActionStartsTheConfirmScreen() {
        send(PackageInstaller.STATUS_PENDING_USER_ACTION) {
            putExtra(Intent.EXTRA_INTENT, Intent("android.content.pm.action.CONFIRM_INSTALL"))
        }
        val started = shadowOf(context).nextStartedActivity
        assertEquals("android.content.pm.action.CONFIRM_INSTALL", started.action)
        // The receiver is not an activity, so the confirm intent needs FLAG_ACTIVITY_NEW_TASK to
        // start.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun successClearsThePendingUpdate() {
        context.appContainer.updates.setPendingUpdate("/data/update.apk")
        send(PackageInstaller.STATUS_SUCCESS)
        val prefs = context.getSharedPreferences("updates", Context.MODE_PRIVATE)
        // A success must remove the key entirely, not leave it holding the old path.
        assertFalse(prefs.contains(PendingUpdateStore.KEY_PENDING))
    }

    @Test
    fun selfUpdateRefusalNotifiesTheBlockedText() {
        send(PackageInstaller.STATUS_FAILURE_BLOCKED) {
            putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "INSTALL_FAILED_ABORTED: Self update not allowed")
        }
        val notification = shadowOf(context.getSystemService(NotificationManager::class.java)).getNotification(1002)
        // The expected text puts update_self_blocked inside update_install_failed, because the
        // status message reports a refused self-update.
        assertEquals(
            context.getString(R.string.update_install_failed, context.getString(R.string.update_self_blocked)),
            shadowOf(notification).contentText,
        )
    }
}
