/*
 * Report of one prefetch cycle (EventGroup) and of each source in it (EventItem), as PrefetchWorker
 * builds and logs them.
 */
package unnamed

data class EventGroup(
    val atEpochMs: Long,
    val target: Int,
    val error: String? = null,
    val skipReason: String? = null,
    val entries: List<EventItem> = emptyList(),
)

data class EventItem(
    val sourceId: String,
    val before: Int,
    val missing: Int,
    val downloaded: Int,
    val after: Int,
    val error: String?,
)
