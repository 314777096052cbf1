/*
 * Report of one prefetch cycle (PrefetchReport) and of each source in it (SourcePrefetchReport), as
 * PrefetchWorker builds and logs them.
 */
package unnamed

data class PrefetchReport(
    val atEpochMs: Long,
    val target: Int,
    val error: String? = null,
    val skipReason: String? = null,
    val entries: List<SourcePrefetchReport> = emptyList(),
)

data class SourcePrefetchReport(
    val sourceId: String,
    val before: Int,
    val missing: Int,
    val downloaded: Int,
    val after: Int,
    val error: String?,
)
