/*
 * Manages a directory of cached files described by index.json, which holds entries keyed by
 * remoteId, a front-first history of ids capped at 500 by touch, and a blacklist of removed ids.
 * Each public method except loadIndex and saveIndex takes lock and then calls loadIndex, which
 * reads the file only on first use. Methods that change state then call saveIndex, which rewrites
 * the whole index through a temporary file. Most queries skip entries whose file is gone, and
 * pruneMissing reconciles the index and the directory in both directions.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DiskCache {
    public final File cacheDir;
    public final File indexFile;
    public final Object lock = new Object();
    public final LinkedHashMap<String, CacheEntry> entries = new LinkedHashMap<>();
    /**
     * The most recently touched ids are at the front. Ids read from disk are appended as stored.
     */
    public final DequeList<String> history = new DequeList<>();
    /**
     * Holds ids passed to remove, even when no entry existed for them. Only the JSON-error path of
     * loadIndex clears it.
     */
    public final LinkedHashSet<String> blacklist = new LinkedHashSet<>();
    /**
     * Set before the index is read, so a missing, unreadable or corrupt file is never read again
     * by this instance.
     */
    public boolean loaded;

    public DiskCache(File cacheDir) {
        this.cacheDir = cacheDir;
        this.indexFile = new File(cacheDir, "index.json");
    }

    /**
     * Moves a file into the cache under fileName and records it with no lastUsedAt, savedAt or
     * savedPath; history is not touched. Only bits 0x40, 0x80, 0x200 and 0x400 of defaults are
     * read, so description is always kept. Defaults 0x240, for example, nulls author and
     * sourceName while permalink and sourcePath pass through.
     */
    public static CacheEntry addFile(DiskCache cache, String sourceId, String remoteId, String fileName, int width,
            int height, File file, String author, String permalink, String description, String sourceName,
            String sourcePath, int defaults) throws IOException {
        // Set bits in defaults mark optional arguments that fall back to null
        String authorValue = (defaults & 0x40) != 0 ? null : author;
        String permalinkValue = (defaults & 0x80) != 0 ? null : permalink;
        String sourceNameValue = (defaults & 0x200) != 0 ? null : sourceName;
        String sourcePathValue = (defaults & 0x400) != 0 ? null : sourcePath;
        CacheEntry entry;
        synchronized (cache.lock) {
            cache.loadIndex();
            // A missing or empty source file yields null and leaves the index unchanged.
            if (!file.isFile() || file.length() <= 0L) {
                return null;
            }
            cache.cacheDir.mkdirs();
            File target = new File(cache.cacheDir, fileName);
            // A file already at the target name is deleted first, so a second entry with the same
            // fileName replaces the first entry's bytes.
            if (target.exists()) {
                target.delete();
            }
            // renameTo can fail, for instance across file systems; the file is then copied and the
            // source deleted.
            if (!file.renameTo(target)) {
                FileUtils.copy(file, target);
                file.delete();
            }
            entry = new CacheEntry(sourceId, remoteId, fileName, target.length(), width, height,
                    System.currentTimeMillis(), null, authorValue, permalinkValue, description, sourceNameValue,
                    sourcePathValue, null, null);
            // A repeated remoteId replaces its entry. If the old entry named another file, that
            // file stays until pruneMissing deletes it, unless another entry names it.
            cache.entries.put(remoteId, entry);
            cache.saveIndex();
        }
        return entry;
    }

    /**
     * Moves remoteId to the front of history and stamps its entry's lastUsedAt with the current
     * time. History is updated and the index saved even when no entry exists for the id.
     */
    public static void touch(DiskCache cache, String remoteId) {
        Instant now = Instant.now();
        now.getClass();
        synchronized (cache.lock) {
            cache.loadIndex();
            cache.history.remove(remoteId);
            cache.history.addFirst(remoteId);
            // Trims from the oldest end. With 500 ids present, touching a new id makes 501, and
            // one removeLast brings the count back to 500.
            while (cache.history.size > 500) {
                cache.history.removeLast();
            }
            CacheEntry entry = cache.entries.get(remoteId);
            if (entry != null) {
                // only lastUsedAt is replaced
                cache.entries.put(remoteId, CacheEntry.copy(entry, now.toEpochMilli(), null, null, 32639));
            }
            cache.saveIndex();
        }
    }

    /**
     * A negative recentLimit is treated as 0. The returned ids are not checked against entries or
     * files.
     */
    public final CacheStatus getStatus(int recentLimit) {
        synchronized (this.lock) {
            loadIndex();
            return new CacheStatus(IterableUtils.toList(IterableUtils.take(history, recentLimit < 0 ? 0 : recentLimit)), IterableUtils.toSet(this.blacklist));
        }
    }

    public final ArrayList<CacheEntry> getRecent(int limit) {
        synchronized (this.lock) {
            loadIndex();
            // History order is kept, and ids with no entry or a missing file are skipped, so the
            // list can be shorter than limit. For example, limit 3 over history a, b, c, d with
            // b's file missing gives a and c.
            Iterable<String> orderedIds = IterableUtils.take(history, limit < 0 ? 0 : limit);
            ArrayList<CacheEntry> entryList = new ArrayList<>();
            for (String id : orderedIds) {
                CacheEntry entry = entries.get(id);
                if (entry == null || !entry.fileIn(this.cacheDir).isFile()) {
                    entry = null;
                }
                if (entry != null) {
                    entryList.add(entry);
                }
            }
            return entryList;
        }
    }

    /**
     * Blacklists the id and rewrites the index even when no entry existed. Returns true only when
     * an entry was removed.
     */
    public final boolean remove(String remoteId) {
        synchronized (this.lock) {
            loadIndex();
            blacklist.add(remoteId);
            CacheEntry removed = entries.remove(remoteId);
            if (removed != null) {
                removed.fileIn(this.cacheDir).delete();
            }
            this.history.remove(remoteId);
            saveIndex();
            return removed != null;
        }
    }

    public final ArrayList<CacheFileInfo> listFiles(SourceFilter filter) {
        ArrayList<CacheFileInfo> result;
        synchronized (this.lock) {
            loadIndex();
            ArrayList<CacheEntry> existing = new ArrayList<>();
            for (CacheEntry entry : entries.values()) {
                if (entry.fileIn(this.cacheDir).isFile()) {
                    existing.add(entry);
                }
            }
            ArrayList<CacheEntry> matching = new ArrayList<>();
            for (CacheEntry entry : existing) {
                // A null filter keeps every entry whose file exists; otherwise the entry's
                // sourceId must be a key of filter.sources.
                if (filter != null && !filter.sources.containsKey(entry.sourceId)) {
                    continue;
                }
                matching.add(entry);
            }
            result = new ArrayList<>(CollectionSizes.sizeOrDefault(matching));
            for (CacheEntry entry : matching) {
                result.add(new CacheFileInfo(entry.sourceId, entry.remoteId,
                        Objects.requireNonNull(entry.fileIn(this.cacheDir).getAbsolutePath()), entry.width,
                        entry.height, entry.description));
            }
        }
        return result;
    }

    public final Map snapshot() {
        synchronized (this.lock) {
            loadIndex();
            ArrayList<CacheEntry> filtered = new ArrayList<>();
            for (CacheEntry element : entries.values()) {
                if (element.fileIn(this.cacheDir).isFile()) {
                    filtered.add(element);
                }
            }
            return UnzippedKt.toMap(new EntryMapping(filtered, (byte) 1));
        }
    }

    /**
     * Callers hold lock. Missing fields take the org.json defaults, an empty string or 0. A
     * missing or JSON-null lastUsedAt or savedAt becomes null.
     */
    public final void loadIndex() {
        try {
            if (this.loaded) {
                return;
            }
            this.loaded = true;
            if (!this.indexFile.isFile()) {
                return;
            }
            try {
                InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(this.indexFile), Charsets.DEFAULT);
                String json;
                // If reading fails, the reader is closed with that failure attached and the
                // exception rethrown; otherwise it is closed after the text is read.
                try {
                    json = StreamUtils.readText(inputStreamReader);
                } catch (Throwable th) {
                    CloseUtils.closeFinally(inputStreamReader, th);
                    throw th;
                }
                inputStreamReader.close();
                JSONObject root = new JSONObject(json);
                JSONArray entriesArray = root.optJSONArray("entries");
                if (entriesArray == null) {
                    entriesArray = new JSONArray();
                }
                int count = entriesArray.length();
                for (int index = 0; index < count; index++) {
                    JSONObject obj = entriesArray.optJSONObject(index);
                    if (obj != null) {
                        String sourceId = obj.optString("sourceId");
                        String remoteId = obj.optString("remoteId");
                        String fileName = obj.optString("fileName");
                        long bytes = obj.optLong("bytes");
                        int width = obj.optInt("width");
                        int height = obj.optInt("height");
                        long addedAt = obj.optLong("addedAt");
                        Long lastUsed = obj.isNull("lastUsedAt") ? null : Long.valueOf(obj.optLong("lastUsedAt"));

                        CacheEntry next = new CacheEntry(sourceId, remoteId, fileName, bytes, width, height, addedAt, lastUsed, JsonTextReader.optStringOrNull(obj, "author"), JsonTextReader.optStringOrNull(obj, "permalink"), JsonTextReader.optStringOrNull(obj, "description"), JsonTextReader.optStringOrNull(obj, "sourceName"), JsonTextReader.optStringOrNull(obj, "sourcePath"), obj.isNull("savedAt") ? null : Long.valueOf(obj.optLong("savedAt")), JsonTextReader.optStringOrNull(obj, "savedPath"));
                        // The entry is built first and then discarded if remoteId or fileName is
                        // blank. A later entry with the same remoteId overwrites an earlier one.
                        if (!StringUtils.isBlank(remoteId) && !StringUtils.isBlank(fileName)) {
                            this.entries.put(remoteId, next);
                        }
                    }
                }
                JSONArray historyArray = root.optJSONArray("history");
                if (historyArray != null) {
                    int historyLength = historyArray.length();
                    for (int j = 0; j < historyLength; j++) {
                        // Ids are appended in stored order, which keeps the saved front-first
                        // order after a reload. Null and blank ids are skipped, and no entry is
                        // required to exist.
                        if (!historyArray.isNull(j)) {
                            String historyId = historyArray.optString(j);
                            if (StringUtils.isBlank(historyId)) {
                                historyId = null;
                            }
                            if (historyId != null) {
                                this.history.addLast(historyId);
                            }
                        }
                    }
                }
                JSONArray blacklistArray = root.optJSONArray("blacklist");
                if (blacklistArray != null) {
                    int blacklistLength = blacklistArray.length();
                    for (int j = 0; j < blacklistLength; j++) {
                        if (!blacklistArray.isNull(j)) {
                            String blacklistId = blacklistArray.optString(j);
                            if (StringUtils.isBlank(blacklistId)) {
                                blacklistId = null;
                            }
                            if (blacklistId != null) {
                                this.blacklist.add(blacklistId);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // Unparsable index: start empty and keep the broken file aside
                this.entries.clear();
                this.history.clear();
                this.blacklist.clear();
                // loaded stays true, so the next saveIndex writes a fresh index.json from the
                // emptied state rather than the broken file being read again.
                this.indexFile.renameTo(new File(this.cacheDir, "index.json.corrupt"));
            }
        } catch (Throwable t) {
            // Other failures, such as an IOException while reading, propagate unchecked; since
            // loaded is already true, the read is not retried.
            throw sneakyThrow(t);
        }
    }

    /**
     * Callers hold lock and must call loadIndex first: the file is rebuilt entirely from memory,
     * so an unloaded instance would overwrite the stored index with empty state.
     */
    public final void saveIndex() {
        try {
            this.cacheDir.mkdirs();
            JSONObject root = new JSONObject();
            JSONArray entriesArray = new JSONArray();
            for (CacheEntry internal : this.entries.values()) {
                JSONObject obj = new JSONObject();
                obj.put("sourceId", internal.sourceId);
                obj.put("remoteId", internal.remoteId);
                obj.put("fileName", internal.fileName);
                obj.put("bytes", internal.bytes);
                obj.put("width", internal.width);
                obj.put("height", internal.height);
                obj.put("addedAt", internal.addedAt);
                // Nulls are written as JSON null, which the isNull checks in loadIndex turn back
                // into null for lastUsedAt and savedAt.
                obj.put("lastUsedAt", internal.lastUsedAt != null ? internal.lastUsedAt : JSONObject.NULL);
                obj.put("author", internal.author != null ? internal.author : JSONObject.NULL);
                obj.put("permalink", internal.permalink != null ? internal.permalink : JSONObject.NULL);
                obj.put("description", internal.description != null ? internal.description : JSONObject.NULL);
                obj.put("sourceName", internal.sourceName != null ? internal.sourceName : JSONObject.NULL);
                obj.put("sourcePath", internal.sourcePath != null ? internal.sourcePath : JSONObject.NULL);
                obj.put("savedAt", internal.savedAt != null ? internal.savedAt : JSONObject.NULL);
                obj.put("savedPath", internal.savedPath != null ? internal.savedPath : JSONObject.NULL);
                entriesArray.put(obj);
            }
            root.put("entries", entriesArray);
            JSONArray historyArray = new JSONArray();
            for (Object historyId : this.history) {
                historyArray.put(historyId);
            }
            root.put("history", historyArray);
            JSONArray blacklistArray = new JSONArray();
            for (Object blockedId : this.blacklist) {
                blacklistArray.put(blockedId);
            }
            root.put("blacklist", blacklistArray);
            // A failed write only affects index.json.tmp and leaves the previous index in place.
            // If the rename over index.json fails, the temp file is copied and then deleted.
            File saved = new File(this.cacheDir, "index.json.tmp");
            String jsonString = root.toString();
            jsonString.getClass();
            FileOutputStream fos = new FileOutputStream(saved);
            try {
                FileUtils.writeText(fos, jsonString, Charsets.DEFAULT);
            } catch (Throwable th) {
                CloseUtils.closeFinally(fos, th);
                throw th;
            }
            fos.close();
            if (!saved.renameTo(this.indexFile)) {
                FileUtils.copy(saved, this.indexFile);
                saved.delete();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Sums each file's current length on disk rather than the stored bytes value; entries whose
     * file is gone add 0.
     */
    public final long getTotalBytes() {
        synchronized (this.lock) {
            loadIndex();
            long total = 0L;
            for (CacheEntry element : entries.values()) {
                File file = element.fileIn(this.cacheDir);
                if (!file.isFile()) {
                    file = null;
                }
                total += file != null ? file.length() : 0L;
            }
            return total;
        }
    }

    /**
     * Unlike most queries, this includes entries whose file no longer exists.
     */
    public final List<CacheEntry> getValues() {
        synchronized (this.lock) {
            loadIndex();
            return IterableUtils.toList(entries.values());
        }
    }

    /**
     * Unknown ids are ignored without a save.
     */
    public final void markSaved(String remoteId, String savedPath, Instant savedAt) {
        synchronized (this.lock) {
            loadIndex();
            CacheEntry entry = entries.get(remoteId);
            if (entry != null) {
                // only savedAt and savedPath are replaced
                entries.put(remoteId, CacheEntry.copy(entry, null, savedAt.toEpochMilli(), savedPath, 8191));
                saveIndex();
            }
        }
    }

    /**
     * Keeps only entries whose file exists and whose lastUsedAt is still null.
     */
    public final Map snapshotUnpinned() {
        synchronized (this.lock) {
            loadIndex();
            ArrayList<CacheEntry> filtered = new ArrayList<>();
            for (CacheEntry entry : entries.values()) {
                if (entry.fileIn(this.cacheDir).isFile() && entry.lastUsedAt == null) {
                    filtered.add(entry);
                }
            }
            return UnzippedKt.toMap(new EntryMapping(filtered, (byte) 2));
        }
    }

    public final int countMatching(Set<String> allowedUsernamesLowercase) {
        allowedUsernamesLowercase.getClass();
        synchronized (this.lock) {
            loadIndex();
            int count = 0;
            for (CacheEntry entry : entries.values()) {
                // An entry counts when its file exists, its sourceId appears in the set exactly as
                // stored with no case change, and lastUsedAt is null. The ++count < 0 test throws
                // once the count wraps past Integer.MAX_VALUE.
                if (entry.fileIn(this.cacheDir).isFile() && allowedUsernamesLowercase.contains(entry.sourceId) && entry.lastUsedAt == null && ++count < 0) {
                    throw new ArithmeticException("Count overflow has happened.");
                }
            }
            return count;
        }
    }

    /**
     * Drops entries whose file is gone, along with their history ids. It then deletes the files in
     * cacheDir that no remaining entry names, sparing only index.json, so index.json.tmp or
     * index.json.corrupt are removed too.
     */
    public final void pruneMissing() {
        synchronized (this.lock) {
            loadIndex();
            int removedEntries = 0;
            // Collected first and removed in a second loop, because removing from entries while
            // iterating its values would throw ConcurrentModificationException.
            ArrayList<CacheEntry> missing = new ArrayList<>();
            for (CacheEntry element : entries.values()) {
                if (!element.fileIn(this.cacheDir).isFile()) {
                    missing.add(element);
                }
            }
            for (CacheEntry gone : missing) {
                entries.remove(gone.remoteId);
                this.history.remove(gone.remoteId);
                removedEntries++;
            }
            Set<String> used = new LinkedHashSet<>();
            for (CacheEntry entry : entries.values()) {
                used.add(entry.fileName);
            }
            // Files in the cache directory that no entry refers to
            File[] files = this.cacheDir.listFiles();
            Iterable<File> stale;
            // listFiles returns null when cacheDir is absent or cannot be read, and then nothing
            // is deleted.
            if (files != null) {
                ArrayList<File> staleFiles = new ArrayList<>();
                stale = staleFiles;
                for (File file : files) {
                    if (file.isFile() && !ObjectEquals.areEqual(file.getName(), "index.json") && !used.contains(file.getName())) {
                        staleFiles.add(file);
                    }
                }
            } else {
                stale = EmptyList.INSTANCE;
            }
            for (File file : stale) {
                file.delete();
                // The counter adds dropped entries and deleted files, counting a file even if
                // delete fails. Two dropped entries plus one stray file give 3, and any nonzero
                // total rewrites the index.
                removedEntries++;
            }
            if (removedEntries > 0) {
                saveIndex();
            }
        }
    }

    /**
     * Erasure makes the cast unchecked, so a checked Throwable leaves a method that has no throws
     * clause. The RuntimeException return type only lets callers write throw sneakyThrow(t); the
     * method never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
