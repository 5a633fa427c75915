/*
 * Creates, saves, validates and deletes crash-shield and hang reports, stored as JSON files named
 * by prefix, and holds the crash-shield switch. The prefixes match what ReportFileFilter accepts
 * for kinds 3 and 5.
 */
package instrument

import org.json.JSONObject
import reports.ReportFiles

/** A stored crash-shield or hang report: a JSON file in the report directory. */
class InstrumentReport(@JvmField val fileName: String, private val json: JSONObject?) {
    fun isValid(): Boolean = json != null && json.has("callstack") && json.has("timestamp")

    fun save() {
        // A report built with null JSON throws here.
        ReportFiles.writeReport(fileName, json!!)
    }

    fun delete() {
        ReportFiles.deleteReport(fileName)
    }

    override fun toString(): String = json.toString()

    companion object {
        const val CRASH_SHIELD = "shield_"
        const val HANG = "hang_"

        @JvmStatic
        fun create(prefix: String, reason: String, stack: Array<StackTraceElement>): InstrumentReport {
            // The timestamp is in seconds, and stack frames are joined one per line.
            val json = JSONObject().put("reason", reason).put("callstack", stack.joinToString("\n"))
                .put("timestamp", System.currentTimeMillis() / 1000)
            // Nanosecond time keeps file names apart, as in shield_123456789.json.
            return InstrumentReport("$prefix${System.nanoTime()}.json", json)
        }
    }
}

object InstrumentState {
    @JvmField
    @Volatile
    var crashShieldEnabled = false
}
