/*
 * Suspendable job whose mode selects one of three actions on a target string. Mode 0 bans the
 * target in the image store and announces the change. Mode 1 deletes every stored image whose
 * sourceId equals the target. Mode 2 treats the target as an APK path, checks it against the
 * installed package and, if it passes, installs it through a PackageInstaller session. invoke
 * builds a fresh job through create and runs it at once; install progress and failures are posted
 * to owner.updateStatus.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.evtavio.wallpaperswitcher.R;
import com.evtavio.wallpaperswitcher.update.UpdateInstallReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.TreeSet;

public final class UpdateInstallJob extends ContinuationImpl implements SuspendAction {
   public final byte mode;
   public final DatabaseHolder owner;
   public final String target;

   /**
    * mode picks the action in invokeSuspend; owner supplies the services, state holders and
    * context.
    */
   public UpdateInstallJob(DatabaseHolder owner, String target, Continuation completion, byte mode) {
      super(2, completion);
      this.mode = mode;
      this.owner = owner;
      this.target = target;
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      Unit unit = Unit.INSTANCE;
      TaskScope taskScope = (TaskScope)scope;
      Continuation frame = (Continuation)continuation;
      ((UpdateInstallJob)this.create(frame, taskScope)).invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Continuation create(Continuation completion, Object value) {
      byte mode = this.mode;
      DatabaseHolder owner = this.owner;
      String target = this.target;
      UpdateInstallJob job;
      // Copies owner, target and mode into a new job bound to completion; any mode other than 0 or
      // 1 becomes 2.
      switch(mode) {
         case 0:
            job = new UpdateInstallJob(owner, target, completion, (byte)0);
            break;
         case 1:
            job = new UpdateInstallJob(owner, target, completion, (byte)1);
            break;
         default:
            job = new UpdateInstallJob(owner, target, completion, (byte)2);
      }

      return job;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      switch(this.mode) {
         case 0: {
            ResultKt.throwOnFailure(result);
            DatabaseHolder owner = this.owner;
            ImageStore store = owner.services.imageStore();
            String target = this.target;
            store.ban(target);
            StateHolder imageEvents = owner.imageEvents;
            ImagesChanged changed = ImagesChanged.INSTANCE;
            imageEvents.getClass();
            // ImagesChanged is posted to imageEvents only after the ban has been stored.
            imageEvents.updateState(null, changed);
            Log.i("WallpaperSwitcher", "image bannie : ".concat(target));
            return Unit.INSTANCE;
         }
         case 1: {
            ResultKt.throwOnFailure(result);
            ImageStore store = this.owner.services.imageStore();
            String target = this.target;
            store.getClass();
            int size;
            // The lock covers loading, deletion and persist, so the map, its files and the counted
            // size all change under one lock.
            synchronized(store.lock) {
               store.ensureLoaded();
               Collection values = store.entries.values();
               values.getClass();
               // Matches are collected first so entries is not modified while its values are being
               // iterated.
               ArrayList matches = new ArrayList<>();
               for (Object entry : (Iterable)values) {
                  if (ObjectEquals.areEqual(((StoredImage)entry).sourceId, target)) {
                     matches.add(entry);
                  }
               }

               int count = matches.size();
               int index = 0;
               while (index < count) {
                  StoredImage image = (StoredImage)matches.get(index);
                  index++;
                  // Each match loses its file in store.directory and its record in both entries
                  // and byKey.
                  image.fileIn(store.directory).delete();
                  store.entries.remove(image.key);
                  store.byKey.remove(image.key);
               }

               // persist runs only when something was removed; with no match, the count logged is
               // 0.
               if (!matches.isEmpty()) {
                  store.persist();
               }

               size = matches.size();
            }

            Log.i("WallpaperSwitcher", "purge de " + this.target + " : " + size + " image(s) supprim\u00e9e(s)");
            return Unit.INSTANCE;
         }
         default: {
            String fallbackMessage = "session d'installation refus\u00e9e";
            Unit unit = Unit.INSTANCE;
            ResultKt.throwOnFailure(result);
            DatabaseHolder owner = this.owner;
            StateHolder status = owner.updateStatus;
            Context context = owner.context;
            // Any earlier status is cleared before the new attempt starts.
            status.setValue(null);
            File file = new File(this.target);
            boolean isFile = file.isFile();
            ServiceLocator services = owner.services;
            // When the file is missing, the update download work is cancelled by its unique name
            // and a stale-package message is posted instead of installing.
            if (!isFile) {
               WorkRunner manager = services.workScheduler().manager;
               TraceHook tracer = manager.configuration.tracer;
               SerialExecutor serialExecutor = manager.taskExecutor.serialExecutor;
               serialExecutor.getClass();
               WorkOps.launchOperation(tracer, "CancelWorkByName_wallpaper-update-download", serialExecutor,
                     new CancelByNameTask("wallpaper-update-download", manager, (byte)15));
               String message = context.getString(R.string.update_stale_package);
               UpdateMessage update = new UpdateMessage(Objects.requireNonNull(message));
               status.getClass();
               status.updateState(null, update);
            } else {
               ApkVerifier verifier = services.apkVerifier();
               Context verifierContext = verifier.context;
               Object verdict;
               if (!file.isFile()) {
                  verdict = new Rejection("fichier absent");
               } else {
                  // Checks run in order and stop at the first failure: readable archive, same
                  // package name as this app, readable installed package, strictly higher version
                  // code, then identical non-empty signer sets.
                  int sdk = Build.VERSION.SDK_INT;
                  // 134217728 = PackageManager.GET_SIGNING_CERTIFICATES
                  int archiveFlags = sdk >= 28 ? 134217728 : 0;
                  PackageInfo archiveInfo = verifier.packageManager()
                        .getPackageArchiveInfo(file.getAbsolutePath(), archiveFlags);
                  if (archiveInfo == null) {
                     verdict = new Rejection("APK illisible");
                  } else if (!ObjectEquals.areEqual(archiveInfo.packageName, verifierContext.getPackageName())) {
                     String reason = Texts.join("paquet inattendu (", archiveInfo.packageName,
                           ", attendu ", verifierContext.getPackageName(), ")");
                     verdict = new Rejection(reason);
                  } else {
                     int installedFlags = sdk >= 28 ? 134217728 : 0;
                     PackageInfo installedInfo = null;
                     try {
                        installedInfo = verifier.packageManager().getPackageInfo(verifierContext.getPackageName(), installedFlags);
                     } catch (PackageManager.NameNotFoundException e) {
                        // left null, reported as unreadable below
                     }

                     if (installedInfo == null) {
                        verdict = new Rejection("application install\u00e9e illisible");
                     } else if (ApkVerifier.versionCode(archiveInfo) <= ApkVerifier.versionCode(installedInfo)) {
                        String reason = "version non sup\u00e9rieure (" + ApkVerifier.versionCode(archiveInfo)
                              + " \u2264 " + ApkVerifier.versionCode(installedInfo) + ")";
                        verdict = new Rejection(reason);
                     } else {
                        TreeSet installedSigners = ApkVerifier.signers(installedInfo);
                        TreeSet archiveSigners = ApkVerifier.signers(archiveInfo);
                        // An empty signer set on either side is rejected as unreadable rather than
                        // compared, so two empty sets never count as a match.
                        if (!installedSigners.isEmpty() && !archiveSigners.isEmpty()) {
                           if (!installedSigners.equals(archiveSigners)) {
                              verdict = new Rejection("signataire diff\u00e9rent (APK d'une autre origine ?)");
                           } else {
                              // The version code is narrowed to int for the Approval.
                              int versionCode = (int)ApkVerifier.versionCode(archiveInfo);
                              String versionName = archiveInfo.versionName;
                              verdict = new Approval(versionName, versionCode);
                           }
                        } else {
                           verdict = new Rejection("signature illisible");
                        }
                     }
                  }
               }

               // A rejection reason is both logged and posted as the status message.
               if (verdict instanceof Rejection) {
                  String reason = ((Rejection)verdict).reason;
                  Log.w("WallpaperSwitcher", "installation refus\u00e9e par le contr\u00f4le : ".concat(reason));
                  UpdateMessage update = new UpdateMessage(reason);
                  status.getClass();
                  status.updateState(null, update);
               } else if (verdict instanceof Approval) {
                  // Install permission is checked before the self-update switch; either refusal
                  // posts a localized message, and no session is created.
                  if (!services.apkVerifier().packageManager().canRequestPackageInstalls()) {
                     String message = context.getString(R.string.update_allow_install_first);
                     UpdateMessage update = new UpdateMessage(Objects.requireNonNull(message));
                     status.getClass();
                     status.updateState(null, update);
                  } else if (!owner.selfUpdateAllowed) {
                     String message = context.getString(R.string.update_self_blocked);
                     UpdateMessage update = new UpdateMessage(Objects.requireNonNull(message));
                     status.getClass();
                     status.updateState(null, update);
                  } else {
                     // Status is cleared once more right before the session is written.
                     status.setValue(null);
                     ApkVerifier installer = services.apkVerifier();
                     Context installerContext = installer.context;
                     Object outcome;
                     try {
                        PackageInstaller packageInstaller = installer.packageManager().getPackageInstaller();
                        packageInstaller.getClass();
                        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(1);
                        params.setAppPackageName(installerContext.getPackageName());
                        params.setSize(file.length());
                        // createSession and openSession can throw IOException, which the catch
                        // below turns into a Failure.
                        int sessionId = packageInstaller.createSession(params);
                        try (PackageInstaller.Session session = packageInstaller.openSession(sessionId)) {
                           // The APK is written as one entry sized to the whole file. fsync runs
                           // while the stream is open, and the stream is closed before commit.
                           try (OutputStream output = session.openWrite("base.apk", 0L, file.length())) {
                              try (FileInputStream input = new FileInputStream(file)) {
                                 output.getClass();
                                 StreamUtils.copy(input, output);
                              }

                              session.fsync(output);
                           }

                           // sessionId serves both as the extra and as the PendingIntent request
                           // code, so each session gets its own broadcast intent instead of
                           // replacing another session's.
                           Intent intent = new Intent(installerContext, UpdateInstallReceiver.class)
                                 .putExtra("session_id", sessionId);
                           intent.getClass();
                           // 167772160 = FLAG_MUTABLE | FLAG_UPDATE_CURRENT
                           session.commit(PendingIntent.getBroadcast(installerContext, sessionId,
                                 intent, 167772160).getIntentSender());
                        } catch (IOException | IllegalStateException e) {
                           // A session that was not committed is abandoned, so its staged data is
                           // not left on the device.
                           packageInstaller.abandonSession(sessionId);
                           throw e;
                        }

                        Log.i("WallpaperSwitcher", "installation lanc\u00e9e depuis " + file.getName());
                        outcome = unit;
                     } catch (IOException e) {
                        Log.w("WallpaperSwitcher", "installation impossible", e);
                        outcome = new Failure(e);
                     } catch (IllegalStateException e) {
                        Log.w("WallpaperSwitcher", "session d'installation refus\u00e9e", e);
                        outcome = new Failure(e);
                     }

                     // On success UpdateStarted is posted and a leftover notification is
                     // cancelled; a failure while cancelling is ignored.
                     if (!(outcome instanceof Failure)) {
                        UpdateStarted started = UpdateStarted.INSTANCE;
                        status.getClass();
                        status.updateState(null, started);
                        try {
                           new NotifierCompat(context).manager.cancel(null, 1001);
                        } catch (Throwable ignored) {
                           // the update notification may already be gone
                        }
                     }

                     Throwable error = Results.exceptionOrNull(outcome);
                     if (error != null) {
                        String message = error.getMessage();
                        // A failure without a message falls back to the fixed session-refused
                        // text.
                        String text = message != null ? message : fallbackMessage;
                        UpdateMessage update = new UpdateMessage(text);
                        status.getClass();
                        status.updateState(null, update);
                     }
                  }
               } else {
                  // Every branch of the check assigns either a Rejection or an Approval, so this
                  // branch is not reached.
                  Checks.unreachable();
                  unit = null;
               }
            }

            return unit;
         }
      }
   }
}
