/*
 * Keeps a directory of downloaded wallpaper images together with a JSON index that records each
 * image's metadata, a newest-first history of applied ids capped at 500, and a blacklist of
 * rejected ids. Each member that reads or changes the index takes one lock and calls ensureLoaded,
 * so the index is parsed once on first use and then held in memory, and every change rewrites the
 * whole index through persist. A download is written to a ".part" file from temporaryFile, and
 * commit then moves it into place and records an entry keyed by remoteId. Rotation code reads
 * candidates and rotationState and reports each use through markApplied. Disk use is kept in check
 * by evictToFit, purgeSource and reconcile.
 */
package com.evtavio.wallpaperswitcher.data.cache

import com.evtavio.wallpaperswitcher.data.optTextOrNull
import com.evtavio.wallpaperswitcher.domain.rotation.RotationCandidate
import com.evtavio.wallpaperswitcher.domain.rotation.RotationState
import java.io.File
import java.time.Instant
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ImageCache(private val directory: File) {

    /**
     * fileName is relative to the cache directory, and bytes is the size measured at commit. A
     * null lastUsedAtEpochMs marks an image that has never been applied, which is what the reserve
     * counts select.
     */
    data class Entry(
        val sourceId: String,
        val remoteId: String,
        val fileName: String,
        val bytes: Long,
        val width: Int,
        val height: Int,
        val addedAtEpochMs: Long,
        val lastUsedAtEpochMs: Long?,
        val author: String? = null,
        val permalink: String? = null,
        val description: String? = null,
    ) {
        fun file(root: File): File = File(root, fileName)

        fun toCandidate(root: File) = RotationCandidate(
            sourceId = sourceId,
            remoteId = remoteId,
            localPath = file(root).absolutePath,
            width = width,
            height = height,
            description = description,
        )
    }

    /**
     * Guards loaded, entries, history and blacklistIds; fileFor and temporaryFile run without it
     * because they touch none of these.
     */
    private val lock = Any()
    private val indexFile = File(directory, INDEX_FILE_NAME)

    private var loaded = false
    /**
     * Keyed by remoteId. Committing an existing remoteId again replaces the value but keeps its
     * original position, because LinkedHashMap keeps the order of first insertion and persist
     * writes entries in that order.
     */
    private val entries = LinkedHashMap<String, Entry>()
    /**
     * Newest id first. evictToFit leaves evicted ids here, so lookups into entries must allow for
     * a missing entry.
     */
    private val history = ArrayDeque<String>()
    private val blacklistIds = LinkedHashSet<String>()

    val count: Int
        get() = synchronized(lock) {
            ensureLoaded()
            entries.size
        }

    val totalBytes: Long
        get() = synchronized(lock) {
            ensureLoaded()
            // Uses the real length of each file on disk rather than the stored bytes field, and a
            // missing file counts as 0.
            entries.values.sumOf { if (it.file(directory).isFile) it.file(directory).length() else 0L }
        }

    val appliedCount: Int
        get() = synchronized(lock) {
            ensureLoaded()
            history.size
        }

    fun countsBySource(): Map<String, Int> = synchronized(lock) {
        ensureLoaded()
        entries.values.filter { it.file(directory).isFile }.groupingBy { it.sourceId }.eachCount()
    }

    /** Files still waiting to show their first wallpaper — the reserve, per source. */
    fun reserveCountsBySource(): Map<String, Int> = synchronized(lock) {
        ensureLoaded()
        entries.values
            .filter { it.file(directory).isFile && it.lastUsedAtEpochMs == null }
            .groupingBy { it.sourceId }
            .eachCount()
    }

    fun entries(): List<Entry> = synchronized(lock) {
        ensureLoaded()
        entries.values.toList()
    }

    /** History entries whose files still exist, newest first. */
    fun historyEntries(limit: Int = HISTORY_LIMIT): List<Entry> = synchronized(lock) {
        ensureLoaded()
        // The limit is applied before the filter, so fewer than limit entries can come back when
        // some files or entries are gone.
        history.take(limit.coerceAtLeast(0)).mapNotNull { entries[it]?.takeIf { e -> e.file(directory).isFile } }
    }

    fun blacklist(): Set<String> = synchronized(lock) {
        ensureLoaded()
        blacklistIds.toSet()
    }

    fun candidates(): List<RotationCandidate> = candidates(null)

    /**
     * A null set admits every source, while an empty set admits none.
     */
    fun candidates(eligibleSources: Set<String>?): List<RotationCandidate> = synchronized(lock) {
        ensureLoaded()
        entries.values
            .filter { it.file(directory).isFile }
            .filter { eligibleSources == null || it.sourceId in eligibleSources }
            .map { it.toCandidate(directory) }
    }

    /**
     * How many cached images are still waiting to show their first wallpaper, counting only
     * `selectedSources`.
     */
    fun reserveCount(selectedSources: Set<String>): Int = synchronized(lock) {
        ensureLoaded()
        entries.values
            .count { it.file(directory).isFile && it.sourceId in selectedSources && it.lastUsedAtEpochMs == null }
    }

    /** Bytes held by one source's files. */
    fun bytesOf(sourceId: String): Long = synchronized(lock) {
        ensureLoaded()
        entries.values
            .filter { it.sourceId == sourceId }
            .sumOf { if (it.file(directory).isFile) it.file(directory).length() else 0L }
    }

    fun rotationState(cooldownSize: Int): RotationState = synchronized(lock) {
        ensureLoaded()
        // Returns the first cooldownSize ids of history, which are the most recently applied, with
        // a negative size treated as 0.
        RotationState(history.take(cooldownSize.coerceAtLeast(0)).toList(), blacklistIds.toSet())
    }

    fun contains(remoteId: String): Boolean = synchronized(lock) {
        ensureLoaded()
        entries.containsKey(remoteId)
    }

    fun fileFor(entry: Entry): File = entry.file(directory)

    /** Temporary file for an in-progress download; never referenced by the index. */
    fun temporaryFile(fileName: String): File {
        directory.mkdirs()
        return File(directory, "$fileName.part")
    }

    fun commit(
        sourceId: String,
        remoteId: String,
        fileName: String,
        width: Int,
        height: Int,
        downloaded: File,
        author: String? = null,
        permalink: String? = null,
        description: String? = null,
    ): Entry? = synchronized(lock) {
        ensureLoaded()
        // A missing or empty download returns null and leaves both the index and the directory
        // untouched.
        if (!downloaded.isFile || downloaded.length() <= 0) return null
        directory.mkdirs()
        val target = File(directory, fileName)
        // Clearing the target first lets the rename succeed on platforms where renameTo refuses to
        // replace an existing file. The copy-then-delete fallback covers a rename that still
        // fails, for example across filesystems.
        if (target.exists()) target.delete()
        if (!downloaded.renameTo(target)) {
            downloaded.copyTo(target, overwrite = true)
            downloaded.delete()
        }
        val entry = Entry(
            sourceId = sourceId,
            remoteId = remoteId,
            fileName = fileName,
            bytes = target.length(),
            width = width,
            height = height,
            addedAtEpochMs = System.currentTimeMillis(),
            lastUsedAtEpochMs = null,
            author = author,
            permalink = permalink,
            description = description,
        )
        // If the same remoteId was committed before under a different fileName, the old file stays
        // on disk until reconcile deletes it as an orphan.
        entries[remoteId] = entry
        persist()
        entry
    }

    fun markApplied(remoteId: String, at: Instant = Instant.now()) {
        synchronized(lock) {
            ensureLoaded()
            // Moves the id to the front without creating duplicates. For example, history [b, a]
            // becomes [a, b] after applying a, and the oldest ids are dropped beyond
            // HISTORY_LIMIT.
            history.remove(remoteId)
            history.addFirst(remoteId)
            while (history.size > HISTORY_LIMIT) history.removeLast()
            // An id with no cached entry is still recorded in history.
            entries[remoteId]?.let { entries[remoteId] = it.copy(lastUsedAtEpochMs = at.toEpochMilli()) }
            persist()
        }
    }

    /**
     * The id is blacklisted even when it is not cached, and the index is persisted in either case.
     * The result only reports whether a cached entry was removed.
     */
    fun blacklist(remoteId: String): Boolean = synchronized(lock) {
        ensureLoaded()
        blacklistIds += remoteId
        val entry = entries.remove(remoteId)
        entry?.file(directory)?.delete()
        history.remove(remoteId)
        persist()
        entry != null
    }

    fun remove(remoteId: String): Boolean = synchronized(lock) {
        ensureLoaded()
        val entry = entries.remove(remoteId)
        entry?.file(directory)?.delete()
        history.remove(remoteId)
        // Persists only when something actually changed.
        if (entry != null) persist()
        entry != null
    }

    /**
     * Deletes entries until the cache fits maxBytes: sources in preferEvict first, then
     * least-recently-used. Protected remote ids are never removed.
     */
    fun evictToFit(
        maxBytes: Long,
        protect: Set<String> = emptySet(),
        preferEvict: Set<String> = emptySet(),
    ): Int = synchronized(lock) {
        ensureLoaded()
        var total = entries.values.sumOf { if (it.file(directory).isFile) it.file(directory).length() else 0L }
        if (total <= maxBytes) return 0
        var removed = 0
        // Candidates from sources in preferEvict sort first, then by oldest lastUsed time, falling
        // back to addedAt. For example, a preferEvict entry used at 900 goes before an entry from
        // another source added at 100 and never used.
        val candidates = entries.values
            .filter { it.remoteId !in protect }
            .sortedWith(compareBy<Entry> { if (it.sourceId in preferEvict) 0 else 1 }.thenBy { it.lastUsedAtEpochMs ?: it.addedAtEpochMs })
        for (entry in candidates) {
            if (total <= maxBytes) break
            val size = if (entry.file(directory).isFile) entry.file(directory).length() else 0L
            // The entry leaves the index if its file was deleted or was already gone. If deletion
            // fails and the file remains, the entry stays and total is not reduced.
            if (entry.file(directory).delete() || !entry.file(directory).exists()) {
                entries.remove(entry.remoteId)
                total -= size
                removed++
            }
        }
        if (removed > 0) persist()
        removed
    }

    fun purgeSource(sourceId: String): Int = synchronized(lock) {
        ensureLoaded()
        val toRemove = entries.values.filter { it.sourceId == sourceId }
        toRemove.forEach {
            it.file(directory).delete()
            entries.remove(it.remoteId)
            history.remove(it.remoteId)
        }
        if (toRemove.isNotEmpty()) persist()
        toRemove.size
    }

    fun clear() = synchronized(lock) {
        ensureLoaded()
        entries.values.forEach { it.file(directory).delete() }
        entries.clear()
        history.clear()
        blacklistIds.clear()
        persist()
    }

    /** Removes entries whose files vanished and deletes orphan files without entries. Returns items cleaned. */
    fun reconcile(): Int = synchronized(lock) {
        ensureLoaded()
        var cleaned = 0
        // First pass: drops entries whose files vanished, along with their history ids.
        val missing = entries.values.filterNot { it.file(directory).isFile }
        missing.forEach {
            entries.remove(it.remoteId)
            history.remove(it.remoteId)
            cleaned++
        }
        // Built after the first pass, so only surviving entries protect their files. Every other
        // file except index.json is deleted, including ".part" downloads and the index's ".tmp"
        // and ".corrupt" files.
        val known = entries.values.mapTo(HashSet()) { it.fileName }
        val orphans = directory.listFiles()
            ?.filter { it.isFile && it.name != INDEX_FILE_NAME && it.name !in known }
            .orEmpty()
        orphans.forEach {
            it.delete()
            cleaned++
        }
        if (cleaned > 0) persist()
        cleaned
    }

    private fun ensureLoaded() {
        if (loaded) return
        // Set before parsing, so a failed or partial load is never retried in this instance.
        loaded = true
        if (!indexFile.isFile) return
        try {
            val root = JSONObject(indexFile.readText())
            val array = root.optJSONArray("entries") ?: JSONArray()
            for (i in 0 until array.length()) {
                val o = array.optJSONObject(i) ?: continue
                val entry = Entry(
                    sourceId = o.optString("sourceId"),
                    remoteId = o.optString("remoteId"),
                    fileName = o.optString("fileName"),
                    bytes = o.optLong("bytes"),
                    width = o.optInt("width"),
                    height = o.optInt("height"),
                    addedAtEpochMs = o.optLong("addedAt"),
                    lastUsedAtEpochMs = if (o.isNull("lastUsedAt")) null else o.optLong("lastUsedAt"),
                    author = o.optTextOrNull("author"),
                    permalink = o.optTextOrNull("permalink"),
                    description = o.optTextOrNull("description"),
                )
                // optString yields an empty string for absent keys, and records without a remoteId
                // or fileName are skipped.
                if (entry.remoteId.isNotBlank() && entry.fileName.isNotBlank()) {
                    entries[entry.remoteId] = entry
                }
            }
            root.optJSONArray("history")?.let { historyJson ->
                for (i in 0 until historyJson.length()) {
                    if (!historyJson.isNull(i)) {
                        historyJson.optString(i).takeIf { it.isNotBlank() }?.let { history.addLast(it) }
                    }
                }
            }
            root.optJSONArray("blacklist")?.let { blacklistJson ->
                for (i in 0 until blacklistJson.length()) {
                    if (!blacklistJson.isNull(i)) {
                        blacklistJson.optString(i).takeIf { it.isNotBlank() }?.let { blacklistIds += it }
                    }
                }
            }
        } catch (error: JSONException) {
            // Corrupted index: start empty and set the broken file aside.
            entries.clear()
            history.clear()
            blacklistIds.clear()
            val backup = File(directory, "$INDEX_FILE_NAME.corrupt")
            // Moves the broken index out of the way; the next persist writes a fresh index from
            // the now-empty state.
            indexFile.renameTo(backup)
        }
    }

    /**
     * Writes the full state to a temporary file first. When the rename succeeds, the old index is
     * replaced in one step; otherwise the temporary file is copied over it.
     */
    private fun persist() {
        directory.mkdirs()
        val root = JSONObject()
        val array = JSONArray()
        entries.values.forEach { entry ->
            array.put(
                JSONObject().apply {
                    put("sourceId", entry.sourceId)
                    put("remoteId", entry.remoteId)
                    put("fileName", entry.fileName)
                    put("bytes", entry.bytes)
                    put("width", entry.width)
                    put("height", entry.height)
                    put("addedAt", entry.addedAtEpochMs)
                    // A null is written as JSON null, which ensureLoaded's isNull check turns back
                    // into null.
                    put("lastUsedAt", entry.lastUsedAtEpochMs ?: JSONObject.NULL)
                    put("author", entry.author ?: JSONObject.NULL)
                    put("permalink", entry.permalink ?: JSONObject.NULL)
                    put("description", entry.description ?: JSONObject.NULL)
                },
            )
        }
        root.put("entries", array)
        root.put("history", JSONArray().apply { history.forEach { put(it) } })
        root.put("blacklist", JSONArray().apply { blacklistIds.forEach { put(it) } })
        val temporary = File(directory, "$INDEX_FILE_NAME.tmp")
        temporary.writeText(root.toString())
        if (!temporary.renameTo(indexFile)) {
            temporary.copyTo(indexFile, overwrite = true)
            temporary.delete()
        }
    }

    companion object {
        const val INDEX_FILE_NAME = "index.json"
        const val HISTORY_LIMIT = 500
    }
}
