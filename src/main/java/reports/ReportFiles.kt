/*
 * Keeps report JSON files in an "instrument" folder under the app cache and uploads them in
 * batches. Reads, writes and deletes resolve the name against getReportDir, which creates the
 * folder on demand and gives null if it cannot. sendReports posts the array to the app's
 * instruments endpoint as one batch on the SDK executor; an empty array sends nothing.
 */
package reports

import appevents.GraphRequest
import core.RequestFactory
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray
import org.json.JSONObject
import sdk.BatchTask
import sdk.RequestBatch
import sdk.SdkConfig

/** The report files kept in the app's cache directory, and their upload. */
object ReportFiles {
    @JvmStatic
    fun getReportDir(): File? =
        File(SdkConfig.applicationContext.cacheDir, "instrument").takeIf { it.isDirectory || it.mkdirs() }

    // The report's JSON, or null when it is missing or unreadable.
    @JvmStatic
    fun readReport(name: String): JSONObject? = try {
        JSONObject(File(getReportDir(), name).readText())
    } catch (e: Exception) {
        null
    }

    @JvmStatic
    fun writeReport(name: String, json: JSONObject) = File(getReportDir(), name).writeText(json.toString())

    @JvmStatic
    fun deleteReport(name: String) = File(getReportDir(), name).delete()

    @JvmStatic
    fun sendReports(key: String, reports: JSONArray, callback: GraphRequest.Callback) {
        if (reports.length() == 0) return
        // The array goes in as a string value, so the service receives JSON text nested inside
        // JSON.
        val payload = JSONObject().put(key, reports.toString())
        val request = RequestFactory.newPostRequest(null, "${SdkConfig.getAppId()}/instruments", payload, callback)
        BatchTask(RequestBatch(listOf(request))).executeOnExecutor(SdkConfig.getExecutor())
    }
}

object ErrorReportState {
    @JvmField
    val enabled = AtomicBoolean(false)
}
