/*
 * Handles the status broadcast that PackageInstaller sends for a self-update install. When user
 * action is pending, it extracts the confirmation intent and starts it, falling back to
 * notification 1002 if starting fails. On success it clears the stored pending update and reports
 * the result. Every other status builds a message, swaps in the self-update-blocked text for
 * matching system messages, notifies with the same id and reports. showInstallResult runs the
 * report in a new background scope.
 */
package com.evtavio.wallpaperswitcher.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.Parcelable;
import android.util.Log;

import com.evtavio.wallpaperswitcher.R;

import com.evtavio.wallpaperswitcher.AppContainerKt;

import java.util.Locale;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

/**
 * Receives the `PackageInstaller` result of a self-update install.
 *
 * When user confirmation is required, it opens the installer's confirmation screen, falling back
 * to a notification if that screen cannot be opened.
 */
public final class UpdateInstallReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // A missing status defaults to STATUS_FAILURE, so it takes the failure branch.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
        switch (status) {
            case PackageInstaller.STATUS_PENDING_USER_ACTION: {
                Intent confirm = null;
                // From API 34 a typed extra getter is used; below that, the untyped
                // getParcelableExtra result is kept only if it is an Intent, so anything else
                // leaves confirm null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
                } else {
                    Parcelable extra = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                    if (extra instanceof Intent) {
                        confirm = (Intent) extra;
                    }
                }
                // Without a confirmation intent the receiver only logs and returns; no
                // notification is shown.
                if (confirm == null) {
                    Log.w("WallpaperSwitcher", "installation : écran de confirmation absent");
                    return;
                }

                try {
                    // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an
                    // activity.
                    context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception e) {
                    Log.w("WallpaperSwitcher", "écran de confirmation non ouvrable, repli par notification", e);
                    String askText = context.getString(R.string.update_install_blocked);
                    String titleText = context.getString(R.string.update_notification_problem_title);
                    // Uses id 1002, the same as the failure branch.
                    UpdateNotifications.show(context, 1002, titleText, askText);
                }

                return;
            }
            case PackageInstaller.STATUS_SUCCESS: {
                Log.i("WallpaperSwitcher", "mise à jour installée");
                try {
                    Context ctx = context.getApplicationContext();
                    // Any throwable from clearing the pending update is swallowed, so the success
                    // result is still reported.
                    AppContainerKt.getAppContainer(ctx).getUpdates().setPendingUpdate(null);
                } catch (Throwable ignored) {
                    // Failures here are ignored.
                }

                String doneText = context.getString(R.string.update_install_done);
                showInstallResult(context, doneText);
                return;
            }
            // STATUS_FAILURE and every other status, including the more specific failure codes,
            // end up here.
            case PackageInstaller.STATUS_FAILURE:
            default: {
                // A null message becomes a generic text with the code; for example, status 3 gives
                // "refus du système (3)".
                String displayMessage = message != null ? message : ("refus du système (" + status + ")");
                String issueText = displayMessage;
                // If the system message contains either phrase, the user sees the
                // self-update-blocked text instead; the log below still records the raw message.
                String lowered = displayMessage.toLowerCase(Locale.ROOT);
                if (lowered.contains("self update") || lowered.contains("unknown source")) {
                    issueText = context.getString(R.string.update_self_blocked);
                }

                Log.w("WallpaperSwitcher", "installation refusée : " + displayMessage);
                // The chosen text is formatted into the failure string, and that same text goes to
                // both the notification and the result report.
                String detailText = context.getString(R.string.update_install_failed, issueText);
                String problemText = context.getString(R.string.update_notification_problem_title);
                UpdateNotifications.show(context, 1002, problemText, detailText);
                showInstallResult(context, detailText);
            }
        }
    }

    /**
     * Reports the installation outcome from a background coroutine.
     */
    public static void showInstallResult(Context context, String message) {
        // The job is given the application context rather than the receiver's context.
        Context appContext = context.getApplicationContext();
        // Each call builds a fresh scope from a new supervisor job and the background dispatcher;
        // nothing here keeps or cancels that scope.
        BuildersKt.launch(
                CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getDefault())),
                EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT,
                new InstallResultReport(appContext, message)
        );
    }
}
