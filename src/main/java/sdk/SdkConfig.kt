package sdk

import android.content.Context
import appevents.GraphRequest
import errors.ErrorReport
import instrument.InstrumentReport
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import reports.ReportFiles

/** SDK-wide settings, set by the caller before the SDK is used. */
object SdkConfig {
    /**
     * Must be set before any report file or preference is touched. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var applicationContext: Context

    @JvmField
    var appId: String? = null

    // Base URL of the graph service that graph requests are sent to.
    @JvmField
    var graphBaseUrl: String? = null

    /**
     * Replaceable; a direct executor makes uploads run on the calling thread.
     */
    @JvmField
    var executor: Executor = Executors.newCachedThreadPool()

    @JvmStatic
    fun getAppId(): String? = appId

    @JvmStatic
    fun getExecutor(): Executor = executor
}

object UserSettings {
    @JvmField
    @Volatile
    var autoLogEnabled = true

    @JvmStatic
    fun isAutoLogEnabled(): Boolean = autoLogEnabled
}

class RequestBatch(@JvmField val requests: List<Any?>)

/** Sends each request of the batch on an executor; each request's callback gets its answer. */
class BatchTask(private val batch: RequestBatch) {
    fun executeOnExecutor(executor: Executor) {
        // All requests run one after another on a single executor task.
        executor.execute { batch.requests.forEach { (it as GraphRequest).executeAndWait() } }
    }
}

/** Deletes the sent reports' files once the service has accepted them. */
class ReportCallback(@JvmField val target: Any, @JvmField val kind: Int) : GraphRequest.Callback {
    override fun onCompleted(status: Int) {
        // Any status outside 2xx keeps the files, so they are sent again later.
        if (status !in 200..299) return
        when (kind) {
            1 -> (target as InstrumentReport).delete()
            2 -> (target as List<*>).forEach { ReportFiles.deleteReport((it as ErrorReport).fileName!!) }
        }
    }
}
