package anr

import android.os.Handler
import android.os.Looper
import core.RequestFactory
import features.ReportFileFilter
import instrument.InstrumentReport
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject
import reports.ReportFiles
import sdk.BatchTask
import sdk.ReportCallback
import sdk.RequestBatch
import sdk.SdkConfig
import shield.ReportLoader

object HangMonitor {
    @JvmField
    val started = AtomicBoolean(false)

    // Sends each valid stored hang report; each file is deleted once the service accepts it.
    @JvmStatic
    fun sendStoredReports() {
        // listFiles gives null when the directory is missing; orEmpty then leaves nothing to send.
        val requests = ReportFiles.getReportDir()?.listFiles(ReportFileFilter(5)).orEmpty()
            .map { ReportLoader.load(it) }
            .filter { it.isValid() }
            .map {
                // The report goes as a JSON string under "hang", not as a nested object.
                val payload = JSONObject().put("hang", it.toString())
                RequestFactory.newPostRequest(null, "${SdkConfig.getAppId()}/instruments", payload, ReportCallback(it, 1))
            }
        // All valid reports travel in one batch on the SDK executor; with none, no batch runs.
        if (requests.isNotEmpty()) {
            BatchTask(RequestBatch(requests)).executeOnExecutor(SdkConfig.getExecutor())
        }
    }
}

/** Checks that the main thread answers: each check posts a marker that the main looper must run. */
object HangDetector {
    @JvmField
    val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Volatile because the main thread sets it and the scheduler thread reads it.
     */
    @Volatile
    private var answered = true
    private var reported = false

    @JvmField
    val checkTask = Runnable {
        if (answered) {
            reported = false
            // Cleared before the post. Otherwise a marker that runs at once could be overwritten
            // and then read as a hang.
            answered = false
            mainHandler.post { answered = true }
        } else if (!reported) {
            // The previous marker has still not run: one hang report until the main thread answers.
            reported = true
            val stack = Looper.getMainLooper().thread.stackTrace
            InstrumentReport.create(InstrumentReport.HANG, "Main thread not answering", stack).save()
        }
    }
}
