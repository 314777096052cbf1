/*
 * Converts a list of cycle reports to and from a JSON array string, one object per report, with
 * absent optional fields written as JSON null. Decoding is lenient: blank or unparsable input
 * gives an empty list, and entries that aren't objects or carry an unknown outcome are dropped.
 */
package com.evtavio.wallpaperswitcher.data.status

import com.evtavio.wallpaperswitcher.data.optTextOrNull
import org.json.JSONArray
import org.json.JSONObject

object CycleLogCodec {

    fun encode(reports: List<CycleReport>): String {
        val array = JSONArray()
        reports.forEach { report ->
            array.put(
                JSONObject().apply {
                    put("at", report.atEpochMs)
                    // Outcome is stored by enum name, so renaming a CycleOutcome constant makes
                    // older entries unreadable, and decode skips them.
                    put("outcome", report.outcome.name)
                    put("detail", report.detail ?: JSONObject.NULL)
                    put("source", report.sourceId ?: JSONObject.NULL)
                    put("description", report.description ?: JSONObject.NULL)
                    put("reserve", report.reserveAfter ?: JSONObject.NULL)
                },
            )
        }
        return array.toString()
    }

    fun decode(json: String): List<CycleReport> {
        if (json.isBlank()) return emptyList()
        val array = runCatching { JSONArray(json) }.getOrNull() ?: return emptyList()
        val reports = mutableListOf<CycleReport>()
        for (i in 0 until array.length()) {
            val obj = array.optJSONObject(i) ?: continue
            val outcome = CycleOutcome.entries.firstOrNull {
                it.name == obj.optString("outcome")
            } ?: continue
            // A missing "at" reads as 0, and reserve is null when absent or JSON null, so a stored
            // 0 stays a real count.
            reports += CycleReport(
                atEpochMs = obj.optLong("at"),
                outcome = outcome,
                detail = obj.optTextOrNull("detail"),
                sourceId = obj.optTextOrNull("source"),
                description = obj.optTextOrNull("description"),
                reserveAfter = if (obj.isNull("reserve")) null else obj.optInt("reserve"),
            )
        }
        return reports
    }
}
