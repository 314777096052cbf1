/*
 * Runs one of thirteen coroutine bodies in a single class, chosen by the label byte. Depending on
 * the label, a body swaps a job in a shared atomic slot, prepends a record to a capped JSON log
 * kept in preferences, reads a Uri's text, compares two results, blocks until a job finishes,
 * writes configuration values, or downloads an update file. invoke takes a receiver and a
 * continuation, and create copies the label and argument into a fresh instance. invokeSuspend on
 * that copy then runs the branch for the label. Every branch first calls throwOnFailure on the
 * incoming result, and any throwable leaves unchecked through sneakyThrow.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.time.Instant;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance holds one label, so one class stands in for many lambdas; label 12 and any other
 * label above 11 fall to the default branches of all three switches.
 */
public final class WallpaperCoroutine extends SuspendLambda implements SuspendAction {
   /**
    * Selects both the cast applied in invoke and create and the body run by invokeSuspend; create
    * copies it unchanged to the new instance.
    */
   public final byte label;
   /**
    * For most labels this is the receiver passed to create; for labels 2 and 12 it is instead the
    * object captured by the four-argument constructor and carried over by create.
    */
   public Object owner;
   /**
    * The value captured for the body, such as a history entry, a Uri, a config or a version
    * record; its type depends on the label.
    */
   public final Object argument;

   /**
    * Used when the body needs a captured object in owner from the start, as labels 2 and 12 do; 2
    * is the arity passed to the superclass.
    */
   public WallpaperCoroutine(Object owner, Object argument, Continuation continuation, byte label) {
      this.label = label;
      this.owner = owner;
      this.argument = argument;
      super(2, continuation);
   }

   /**
    * Leaves owner unset; create assigns the receiver right after building the instance.
    */
   public WallpaperCoroutine(Object argument, Continuation continuation, byte label) {
      this.label = label;
      this.argument = argument;
      super(2, continuation);
   }

   /**
    * Entry point with the receiver first and the continuation second: it builds a fresh copy
    * through create, so this instance's fields are never changed, then starts it with Unit as the
    * resumed value. Labels 1, 4 and 6 to 11 return Unit whatever the body returns; the others pass
    * the body's result on, such as the Boolean from label 0 or the text from label 2.
    */
   @Override
   public final Object invoke(Object first, Object second) {
      byte label = this.label;
      Unit unit = Unit.INSTANCE;
      switch (label) {
         case 0: {
            ScopeProvider scope = (ScopeProvider) first;
            return ((WallpaperCoroutine) create((Continuation) second, scope)).invokeSuspend(unit);
         }
         case 1: {
            PreferenceEditor prefs = (PreferenceEditor) first;
            ((WallpaperCoroutine) create((Continuation) second, prefs)).invokeSuspend(unit);
            return unit;
         }
         case 2: {
            ScopeProvider scope = (ScopeProvider) first;
            return ((WallpaperCoroutine) create((Continuation) second, scope)).invokeSuspend(unit);
         }
         case 3: {
            ResultBase current = (ResultBase) first;
            return ((WallpaperCoroutine) create((Continuation) second, current)).invokeSuspend(unit);
         }
         case 4: {
            PreferenceEditor prefs = (PreferenceEditor) first;
            ((WallpaperCoroutine) create((Continuation) second, prefs)).invokeSuspend(unit);
            return unit;
         }
         case 5: {
            ScopeProvider scope = (ScopeProvider) first;
            return ((WallpaperCoroutine) create((Continuation) second, scope)).invokeSuspend(unit);
         }
         case 6: {
            PreferenceEditor prefs = (PreferenceEditor) first;
            ((WallpaperCoroutine) create((Continuation) second, prefs)).invokeSuspend(unit);
            return unit;
         }
         case 7: {
            PreferenceEditor prefs = (PreferenceEditor) first;
            ((WallpaperCoroutine) create((Continuation) second, prefs)).invokeSuspend(unit);
            return unit;
         }
         case 8: {
            PreferenceEditor prefs = (PreferenceEditor) first;
            ((WallpaperCoroutine) create((Continuation) second, prefs)).invokeSuspend(unit);
            return unit;
         }
         case 9: {
            PreferenceEditor prefs = (PreferenceEditor) first;
            ((WallpaperCoroutine) create((Continuation) second, prefs)).invokeSuspend(unit);
            return unit;
         }
         case 10: {
            PreferenceEditor prefs = (PreferenceEditor) first;
            ((WallpaperCoroutine) create((Continuation) second, prefs)).invokeSuspend(unit);
            return unit;
         }
         case 11: {
            PreferenceEditor prefs = (PreferenceEditor) first;
            ((WallpaperCoroutine) create((Continuation) second, prefs)).invokeSuspend(unit);
            return unit;
         }
         default: {
            ScopeProvider scope = (ScopeProvider) first;
            return ((WallpaperCoroutine) create((Continuation) second, scope)).invokeSuspend(unit);
         }
      }
   }

   /**
    * Copies label and argument into a new coroutine bound to the given continuation. For labels 2
    * and 12 the receiver is ignored and this.owner is reused, so those instances must be built
    * with the four-argument constructor before create is called.
    */
   @Override
   public final Continuation create(Continuation continuation, Object receiver) {
      byte label = this.label;
      Object argument = this.argument;
      switch (label) {
         case 0: {
            WallpaperCoroutine coroutine = new WallpaperCoroutine((JobHolder) argument, continuation, (byte) 0);
            coroutine.owner = receiver;
            return coroutine;
         }
         case 1: {
            WallpaperCoroutine coroutine = new WallpaperCoroutine((HistoryEntry) argument, continuation, (byte) 1);
            coroutine.owner = receiver;
            return coroutine;
         }
         case 2:
            return new WallpaperCoroutine((WallpaperLoader) this.owner, (Uri) argument, continuation, (byte) 2);
         case 3: {
            WallpaperCoroutine coroutine = new WallpaperCoroutine((ResultBase) argument, continuation, (byte) 3);
            coroutine.owner = receiver;
            return coroutine;
         }
         case 4: {
            WallpaperCoroutine coroutine = new WallpaperCoroutine((PrefetchReport) argument, continuation, (byte) 4);
            coroutine.owner = receiver;
            return coroutine;
         }
         case 5: {
            WallpaperCoroutine coroutine = new WallpaperCoroutine((SuspendAction) argument, continuation, (byte) 5);
            coroutine.owner = receiver;
            return coroutine;
         }
         case 6: {
            WallpaperCoroutine coroutine = new WallpaperCoroutine((AppConfig) argument, continuation, (byte) 6);
            coroutine.owner = receiver;
            return coroutine;
         }
         case 7: {
            WallpaperCoroutine coroutine = new WallpaperCoroutine((Instant) argument, continuation, (byte) 7);
            coroutine.owner = receiver;
            return coroutine;
         }
         case 8: {
            WallpaperCoroutine coroutine = new WallpaperCoroutine((Interval) argument, continuation, (byte) 8);
            coroutine.owner = receiver;
            return coroutine;
         }
         case 9: {
            WallpaperCoroutine coroutine = new WallpaperCoroutine((SwitchMode) argument, continuation, (byte) 9);
            coroutine.owner = receiver;
            return coroutine;
         }
         case 10: {
            WallpaperCoroutine coroutine = new WallpaperCoroutine((String) argument, continuation, (byte) 10);
            coroutine.owner = receiver;
            return coroutine;
         }
         case 11: {
            WallpaperCoroutine coroutine = new WallpaperCoroutine((Integer) argument, continuation, (byte) 11);
            coroutine.owner = receiver;
            return coroutine;
         }
         default:
            // The byte is written as 12 here even for any other unknown label, so a copy made here
            // always runs the update download branch.
            return new WallpaperCoroutine((UpdateConfig) this.owner, (UpdateInfo) argument, continuation, (byte) 12);
      }
   }

   /**
    * A single pass with no suspension points inside: each branch finishes and returns its value
    * directly, and result is only checked for failure.
    */
   @Override
   public final Object invokeSuspend(Object result) {
      try {
         byte label = this.label;
         // Returned as false by label 0 when another job already holds the slot, and by label 3
         // when the comparison does not hold.
         boolean success = false;
         String empty = "";
         // Stays null as the "no text" result of label 2 and is reused as the result holder in
         // label 5.
         Object value = null;
         Unit unit = Unit.INSTANCE;
         Object argument = this.argument;
         switch (label) {
            case 0: {
               ScopeHelpers.throwOnFailure(result);
               ScopeProvider scope = (ScopeProvider) this.owner;
               JobHolder holder = (JobHolder) argument;
               // Empties the slot first, so the old job, if any, goes to the new block instead of
               // being left reachable by other callers.
               ActiveJob previous = (ActiveJob) holder.currentJob.getAndSet(null);
               AtomicReference current = holder.currentJob;
               // The trailing 3 and the two nulls are passed through unchanged to
               // Coroutines.launch; the SwitchBlock receives the previous job and the holder.
               LaunchedCoroutine launched = Coroutines.launch(scope, null, null, new SwitchBlock(previous, holder, null, (byte) 1), 3);
               // Publishes the new job only if no other job took the slot meanwhile
               while (true) {
                  if (current.compareAndSet(null, launched)) {
                     success = true;
                  } else if (current.get() == null) {
                     continue;
                  }
                  return success;
               }
            }
            case 1: {
               PreferenceEditor prefs = (PreferenceEditor) this.owner;
               ScopeHelpers.throwOnFailure(result);
               PreferenceKey key = CollectionHelpers.HISTORY_KEY;
               String stored = (String) prefs.get(key);
               // A missing stored value is parsed as the empty string.
               List list = Launcher.parseHistory(stored != null ? stored : empty);
               // Puts the new entry first and keeps at most 20, so with 20 stored entries the
               // oldest one is dropped after the new one is prepended.
               Iterable entries = Lists.take(Lists.plus(CollectionHelpers.listOf((HistoryEntry) argument), list), 20);
               JSONArray array = new JSONArray();
               for (HistoryEntry entry : (Iterable<HistoryEntry>) entries) {
                  JSONObject object = new JSONObject();
                  object.put("at", entry.at);
                  object.put("outcome", entry.outcome.name());
                  Object detail = entry.detail;
                  // Null fields are stored as JSONObject.NULL so that every record keeps all six
                  // keys in the saved JSON.
                  if (detail == null) {
                     detail = JSONObject.NULL;
                  }
                  object.put("detail", detail);
                  Object source = entry.source;
                  if (source == null) {
                     source = JSONObject.NULL;
                  }
                  object.put("source", source);
                  Object description = entry.description;
                  if (description == null) {
                     description = JSONObject.NULL;
                  }
                  object.put("description", description);
                  Object reserve = entry.reserve;
                  if (reserve == null) {
                     reserve = JSONObject.NULL;
                  }
                  object.put("reserve", reserve);
                  array.put(object);
               }
               String json = array.toString();
               // Overwrites the whole stored history with the trimmed list in one write.
               prefs.set(key, json);
               return unit;
            }
            case 2: {
               ScopeHelpers.throwOnFailure(result);
               Context context = ((WallpaperLoader) this.owner).context;
               Uri uri = (Uri) argument;
               try {
                  // Goes through the app's content resolver, so any Uri the resolver can open will
                  // work, whether it names a file or a provider entry.
                  InputStream stream = context.getContentResolver().openInputStream(uri);
                  // A resolver that yields no stream gives a null result, the same as a read
                  // failure.
                  if (stream == null) {
                     return value;
                  }
                  String text;
                  try {
                     Charset charset = Charsets.UTF_8;
                     // Decodes as UTF-8 with an 8192-character buffer and reads the whole content
                     // into one string.
                     BufferedReader reader = new BufferedReader(new InputStreamReader(stream, charset), 8192);
                     try {
                        text = TextReaders.readText(reader);
                     } catch (Throwable error) {
                        CloseUtils.closeFinally(reader, error);
                        throw error;
                     }
                     reader.close();
                  } catch (Throwable error) {
                     CloseUtils.closeFinally(stream, error);
                     throw error;
                  }
                  // Closing the reader in the normal path also closes the stream under it, and
                  // closing the stream again here is harmless.
                  stream.close();
                  return text;
               } catch (Exception e) {
                  Log.w("WallpaperSwitcher", "lecture impossible de \u00ab " + uri + " \u00bb", e);
                  return value;
               }
            }
            case 3: {
               ScopeHelpers.throwOnFailure(result);
               ResultBase current = (ResultBase) this.owner;
               // True only when the owner is a ResultWrapper whose value is at most the argument's
               // value, for example 3 against 5 gives true and 7 against 5 gives false; any other
               // owner type gives false.
               return current instanceof ResultWrapper && ((ResultWrapper) current).value <= ((ResultWrapper) (ResultBase) argument).value ? true : success;
            }
            case 4: {
               PreferenceEditor prefs = (PreferenceEditor) this.owner;
               ScopeHelpers.throwOnFailure(result);
               PreferenceKey key = CloseUtils.RUN_LOG_KEY;
               String stored = (String) prefs.get(key);
               // Same prepend and keep-20 scheme as the history branch, applied to run groups
               // stored under a separate key.
               List list = RunLogParser.parseRuns(stored != null ? stored : empty);
               Iterable runs = Lists.take(Lists.plus(CollectionHelpers.listOf((PrefetchReport) argument), list), 20);
               JSONArray array = new JSONArray();
               for (PrefetchReport run : (Iterable<PrefetchReport>) runs) {
                  JSONObject object = new JSONObject();
                  object.put("at", run.at);
                  object.put("target", run.target);
                  object.put("interrupted", run.interrupted);
                  Object detail = run.detail;
                  if (detail == null) {
                     detail = JSONObject.NULL;
                  }
                  object.put("detail", detail);
                  JSONArray sources = new JSONArray();
                  // Each run stores its per-source counts as a nested array, with a null error
                  // written as JSONObject.NULL.
                  for (SourcePrefetchReport item : (List<SourcePrefetchReport>) run.sources) {
                     JSONObject itemObject = new JSONObject();
                     itemObject.put("id", item.id);
                     itemObject.put("before", item.before);
                     itemObject.put("need", item.need);
                     itemObject.put("added", item.added);
                     itemObject.put("after", item.after);
                     Object error = item.error;
                     if (error == null) {
                        error = JSONObject.NULL;
                     }
                     itemObject.put("error", error);
                     sources.put(itemObject);
                  }
                  object.put("sources", sources);
                  array.put(object);
               }
               String json = array.toString();
               prefs.set(key, json);
               return unit;
            }
            case 5: {
               ScopeHelpers.throwOnFailure(result);
               // Reads the owner's interceptor, which may be absent; it is used both as the
               // dispatcher to block on and when folding the launch context.
               CoroutineContext context = ((ScopeProvider) this.owner).getContext();
               ContextKeys key = ContextKeys.INTERCEPTOR;
               ContextElement element = context.get(key);
               ContinuationDispatcher dispatcher = (ContinuationDispatcher) element;
               CompletionJob job = CloseUtils.newJob();
               JobJoiner joiner = new JobJoiner(job, (SuspendAction) argument, null, (byte) 14);
               // The base context is folded with that dispatcher, and the true flag is passed
               // through to foldContexts unchanged.
               CoroutineContext folded = CloseUtils.foldContexts(RefreshDispatcher.BASE_CONTEXT, dispatcher, true);
               SchedulerDispatcher fallback = Dispatchers.Default;
               // Adds Dispatchers.Default only when the folded context is not Default itself and
               // has no interceptor, so the launched coroutine always has a dispatcher.
               CoroutineContext launchContext = folded != fallback && folded.get(key) == null ? folded.plus(fallback) : folded;
               CoroutineBase coroutine = new LaunchedCoroutine(launchContext, true);
               // UNDISPATCHED starts the joiner at once on the current thread, up to its first
               // suspension, before the state loop is checked.
               coroutine.start(CoroutineStart.UNDISPATCHED, coroutine, joiner);
               // Blocks the calling thread until the job leaves its incomplete state
               while (job.getState() instanceof Incomplete) {
                  try {
                     // lets the catch below compile; the blocking call may be interrupted
                     if (false) {
                        throw (InterruptedException) null;
                     }
                     // While the job is still incomplete, the value of this blocking call on the
                     // dispatcher is returned directly.
                     value = Launcher.blockOn(dispatcher, new BlockingJob(job, null, (byte) 7));
                  } catch (InterruptedException e) {
                     continue;
                  }
                  return value;
               }
               // Reached when the job had already finished by the time the loop was checked.
               Object state = job.getState();
               if (!(state instanceof Incomplete)) {
                  // A failed job rethrows its original cause; otherwise the completed state is
                  // unboxed into the returned value.
                  if (state instanceof CompletedExceptionally) {
                     throw ((CompletedExceptionally) state).cause;
                  }
                  value = CollectionHelpers.unboxState(state);
               } else {
                  Errors.illegalState("This job has not completed yet");
               }
               return value;
            }
            case 6: {
               PreferenceEditor prefs = (PreferenceEditor) this.owner;
               ScopeHelpers.throwOnFailure(result);
               PreferenceKey enabledKey = Launcher.ENABLED;
               AppConfig config = (AppConfig) argument;
               // Writes every config field under its own key in one edit.
               prefs.put(enabledKey, config.enabled);
               PreferenceKey intervalKey = Launcher.INTERVAL_MINUTES;
               int intervalMinutes = config.intervalMinutes;
               prefs.put(intervalKey, new Integer(intervalMinutes));
               prefs.put(Launcher.MODE, config.mode);
               prefs.put(Launcher.TARGET, config.target);
               prefs.put(Launcher.SHUFFLE, config.shuffle);
               PreferenceKey minWidthKey = Launcher.MIN_WIDTH;
               int minWidth = config.minWidth;
               prefs.put(minWidthKey, new Integer(minWidth));
               PreferenceKey minHeightKey = Launcher.MIN_HEIGHT;
               int minHeight = config.minHeight;
               prefs.put(minHeightKey, new Integer(minHeight));
               PreferenceKey cacheKey = Launcher.MAX_CACHE_BYTES;
               long maxCacheBytes = config.maxCacheBytes;
               prefs.put(cacheKey, new Long(maxCacheBytes));
               PreferenceKey batchKey = Launcher.BATCH_SIZE;
               // The batch size is clamped to the range 1 to 64 before storing, for example 0
               // becomes 1 and 100 becomes 64.
               int batchSize = Ranges.coerceIn(config.batchSize, 1, 64);
               prefs.put(batchKey, new Integer(batchSize));
               prefs.put(Launcher.WIFI_ONLY, config.wifiOnly);
               PreferenceKey retryKey = Launcher.RETRY_COUNT;
               int retryCount = config.retryCount;
               prefs.put(retryKey, new Integer(retryCount));
               prefs.put(Launcher.CHARGING_ONLY, config.chargingOnly);
               prefs.put(Launcher.LOCK_SCREEN, config.lockScreen);
               prefs.put(Launcher.HOME_SCREEN, config.homeScreen);
               String folderUri = config.folderUri;
               // A null folder Uri leaves any stored value unchanged instead of clearing it; the
               // source name is treated the same way below.
               if (folderUri != null) {
                  prefs.put(Launcher.FOLDER_URI, folderUri);
               }
               prefs.put(Launcher.BLUR, config.blur);
               prefs.put(Launcher.DIM, config.dim);
               prefs.put(Launcher.CROP, config.crop);
               String sourceName = config.sourceName;
               if (sourceName != null) {
                  prefs.put(Launcher.SOURCE_NAME, sourceName);
               }
               prefs.put(Launcher.SHOW_NOTIFICATION, config.showNotification);
               prefs.put(Launcher.KEEP_HISTORY, config.keepHistory);
               prefs.put(Launcher.DARK_MODE, config.darkMode);
               prefs.put(Launcher.PARALLAX, config.parallax);
               return unit;
            }
            case 7: {
               PreferenceEditor prefs = (PreferenceEditor) this.owner;
               ScopeHelpers.throwOnFailure(result);
               PreferenceKey enabledKey = Launcher.ENABLED;
               PreferenceKey key = Launcher.LAST_SWITCH_MILLIS;
               long toEpochMilli = ((Instant) argument).toEpochMilli();
               // The instant is stored as epoch milliseconds in a Long.
               prefs.put(key, new Long(toEpochMilli));
               return unit;
            }
            case 8: {
               PreferenceEditor prefs = (PreferenceEditor) this.owner;
               ScopeHelpers.throwOnFailure(result);
               PreferenceKey enabledKey = Launcher.ENABLED;
               PreferenceKey key = Launcher.INTERVAL_MINUTES;
               // Only the interval's minute count is stored.
               int minutes = ((Interval) argument).getMinutes();
               prefs.put(key, new Integer(minutes));
               return unit;
            }
            case 9: {
               PreferenceEditor prefs = (PreferenceEditor) this.owner;
               ScopeHelpers.throwOnFailure(result);
               PreferenceKey enabledKey = Launcher.ENABLED;
               // The enum's constant name is stored, so renaming a constant changes what gets
               // saved.
               prefs.put(Launcher.MODE, ((SwitchMode) argument).name());
               return unit;
            }
            case 10: {
               PreferenceKey key = Launcher.CUSTOM_LABEL;
               PreferenceEditor prefs = (PreferenceEditor) this.owner;
               ScopeHelpers.throwOnFailure(result);
               String text = (String) argument;
               // A null or blank label clears the key, so a label made only of spaces is never
               // stored.
               if (text != null && !StringHelpers.isBlank(text)) {
                  prefs.put(key, text);
               } else {
                  prefs.remove(key);
               }
               return unit;
            }
            case 11: {
               PreferenceKey key = Launcher.FIXED_INDEX;
               PreferenceEditor prefs = (PreferenceEditor) this.owner;
               ScopeHelpers.throwOnFailure(result);
               Integer number = (Integer) argument;
               // A null index clears the key instead of storing a null.
               if (number == null) {
                  prefs.remove(key);
               } else {
                  prefs.put(key, number);
               }
               return unit;
            }
            default: {
               ScopeHelpers.throwOnFailure(result);
               UpdateConfig config = (UpdateConfig) this.owner;
               UpdateInfo update = (UpdateInfo) argument;
               int versionCode = update.versionCode;
               File directory;
               // The file name is built by Strings.surround from the version code with "update-"
               // and ".apk", inside the config's directory.
               File file = new File(directory = config.directory, Strings.surround(versionCode, "update-", ".apk"));
               // Creates the directory and any missing parents; its return value is ignored, so a
               // failure shows up only when the download writes the file.
               directory.mkdirs();
               // Passes the update's URL and checksum to the download with the target file; the
               // nulls and the 88 go through unchanged.
               ContextKeys.download(config.client, update.url, file, null, null, update.checksum, 88);
               // The version is marked as downloaded only after download returns, so a thrown
               // failure leaves it unmarked.
               config.markDownloaded(new Integer(versionCode));
               return file;
            }
         }
      } catch (Throwable thrown) {
         // Any throwable, checked or not, leaves unwrapped through the generic rethrow below.
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows checked exceptions without declaring them
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at runtime, so the original throwable is thrown as is, and the
      // declared return value is never produced.
      throw (T) thrown;
   }
}
