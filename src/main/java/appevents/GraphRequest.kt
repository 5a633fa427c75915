package appevents

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject
import sdk.SdkConfig

/** A POST of [graphObject] to [graphPath] on the graph service; [callback] gets the answer's status. */
class GraphRequest(
    @JvmField val graphPath: String?,
    @JvmField val graphObject: JSONObject?,
    @JvmField val callback: Callback?,
) {
    @JvmField
    var customEvents: String? = null

    fun interface Callback {
        fun onCompleted(status: Int)
    }

    // A request that cannot reach the service answers status 0.
    fun executeAndWait() {
        val status = try {
            val connection = URL("${SdkConfig.graphBaseUrl}/$graphPath").openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(graphObject.toString().toByteArray()) }
            // An HTTP error status such as 500 is passed on as is; only an IOException gives 0.
            connection.responseCode
        } catch (e: IOException) {
            0
        }
        callback?.onCompleted(status)
    }
}

enum class LoggingBehavior { DEVELOPER_ERRORS, APP_EVENTS }

/** Holds app events until flush() sends them as one graph request. */
class FlushTask {
    @JvmField
    val events = ArrayList<JSONObject>()

    fun flush() {
        // events is emptied before the request runs, so events added during the send wait for the
        // next flush.
        val json = JSONArray(events).toString()
        events.clear()
        // custom_events holds the array as a string, so it is JSON text nested inside JSON.
        val payload = JSONObject().put("event", "CUSTOM_APP_EVENTS").put("custom_events", json)
        GraphRequest("${SdkConfig.getAppId()}/activities", payload, null).apply { customEvents = json }.executeAndWait()
    }
}
