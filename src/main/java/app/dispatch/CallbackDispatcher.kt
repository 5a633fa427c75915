/*
 * Routes many unrelated callbacks through one class, with the constructor's kind value choosing
 * which branch of each interface method runs; every when falls through to an else branch, so a
 * kind that does not match the interface in use runs that default. The feature-state callbacks
 * enable crash handling, session tracking, hang monitoring and uploads of stored reports, and each
 * guards its component through CrashGuard. Other branches build container components, choose a
 * store provider, forward upload pause and resume snapshots to a Flutter event sink, and hand
 * Flutter channel messages to jobs on the plugin's cached thread pool. The rest turn Task results
 * into tokens, cached documents or StoreException failures. The instance holds no state but kind;
 * shared state lives in the static objects the branches touch.
 */
package app.dispatch

import rpc.CheckedStatusError
import rpc.UncheckedStatusError

import sdk.BatchTask
import sdk.ReportCallback
import sdk.RequestBatch
import sdk.SdkConfig
import sdk.UserSettings

import container.DependencyContainer

import android.util.Log

import core.CacheSettings
import core.ErrorCode
import core.InMemoryCache
import core.RequestFactory
import core.StoreException
import core.StoreSettings

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.concurrent.ExecutorsRegistrar
import com.google.firebase.datatransport.TransportRegistrar
import com.google.firebase.firestore.FirestoreRegistrar
import com.google.firebase.installations.FirebaseInstallationsRegistrar
import com.google.firebase.storage.C_2
import com.google.firebase.storage.v_2

import features.BatchChecks
import features.Feature
import features.FeatureCallback
import features.FeatureChecker
import features.ReportFileFilter
import features.SdkUtils

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.EventChannel
import io.flutter.plugins.firebase.core.FlutterFirebasePlugin

import java.io.File
import java.util.Collections
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import messages.ApiSetup
import messages.AppCallReply
import messages.AppDescriptor
import messages.ChannelOptions
import messages.ListCallReply
import messages.ModeCallReply
import messages.StringCallReply

import uploads.PauseListener
import uploads.ResumeListener
import uploads.TaskStreamHandler
import uploads.TaskWrapper

import lifecycle.StateEvent
import lifecycle.StateListener
import registry.InstanceFactory
import remote.StatusConversions
import remote.ValueConsumer
import remote.ValueFunction
import crash.ExceptionHandler
import setup.SdkSetup
import reports.ErrorReportState
import reports.ReportFiles
import shield.ReportLoader
import instrument.InstrumentReport
import instrument.InstrumentState
import guard.CrashGuard
import events.EventCollector
import runnables.KindRunnable
import tracking.SessionTracker
import anr.HangDetector
import anr.HangMonitor
import errors.ErrorReport
import sorting.KindComparator
import enums.EnumOrdinals
import jobs.ListJob
import jobs.ModeJob
import jobs.StringJob
import work.AppJob
import tokens.AccessToken
import tokens.TokenResponse
import tokens.TokenResultFactory
import providers.MemoryProvider
import providers.PersistentProvider
import model.CachedDocument
import executors.MainThreadExecutor

/** Shared callback implementation; [kind] selects the behaviour each interface method runs. */
class CallbackDispatcher(@JvmField val kind: Int) : FeatureCallback, SuccessContinuation<Any?, Any?>, StateListener,
    InstanceFactory, ValueFunction, Continuation<Any?, Any?>, C_2, ValueConsumer,
    BasicMessageChannel.MessageHandler<Any?> {

    /**
     * The setup argument is not stored; only kind is kept.
     */
    constructor(setup: ApiSetup, kind: Int) : this(kind)

    // Installs the uncaught exception handler once and uploads stored crash-shield reports.
    private fun handleCrashShieldFeature(enabled: Boolean) {
        if (enabled) {
            // Holding ExceptionHandler.lock makes the null check and the install one step, so two
            // concurrent enable calls cannot both replace the default handler.
            synchronized(ExceptionHandler.lock) {
                if (UserSettings.isAutoLogEnabled()) {
                    SdkSetup.initialize()
                }
                if (ExceptionHandler.instance != null) {
                    Log.w("j1.a", "Already enabled!")
                } else {
                    // The current default handler is handed to the new handler before it is
                    // replaced.
                    val defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
                    ExceptionHandler.instance = ExceptionHandler(defaultUncaughtExceptionHandler)
                    Thread.setDefaultUncaughtExceptionHandler(ExceptionHandler.instance)
                }
            }
            // This block runs whenever CrashShield is on, even if the handler was already
            // installed earlier.
            if (FeatureChecker.isEnabled(Feature.CrashShield)) {
                InstrumentState.crashShieldEnabled = true
                if (UserSettings.isAutoLogEnabled() && !SdkUtils.isRestricted()) {
                    val file = ReportFiles.getReportDir()
                    // A missing report directory and a null from listFiles both give an empty
                    // array, so no requests are built.
                    val files: Array<File> = if (file == null) {
                        arrayOf()
                    } else {
                        file.listFiles(ReportFileFilter(3)) ?: arrayOf()
                    }
                    val list = ArrayList<Any?>()
                    for (reportFile in files) {
                        val report: InstrumentReport = ReportLoader.load(reportFile)
                        // Invalid reports are skipped and produce no request.
                        if (report.isValid()) {
                            val payload = JSONObject()
                            try {
                                // Each valid report becomes one POST to "<appId>/instruments" with
                                // the report text under crash_shield; three valid files give three
                                // requests in one batch.
                                payload.put("crash_shield", report.toString())
                                list.add(
                                    RequestFactory.newPostRequest(
                                        null,
                                        String.format("%s/instruments", SdkConfig.getAppId()),
                                        payload, ReportCallback(report, 1)
                                    )
                                )
                            } catch (e: JSONException) {
                            }
                        }
                    }
                    // With no valid reports no batch is built or sent.
                    if (!list.isEmpty()) {
                        val batch = RequestBatch(list)
                        BatchChecks.validate(batch)
                        // The batch runs on the SDK executor, so this method returns before any
                        // upload finishes.
                        BatchTask(batch).executeOnExecutor(SdkConfig.getExecutor())
                    }
                }
                // CrashGuard is enabled only after the stored reports have been queued.
                CrashGuard.enabled = true
            }
            FeatureChecker.isEnabled(Feature.ThreadCheck)
        }
    }

    /**
     * Resume path for kind 15; it matches the pause branch of b but sends taskState 1 and wakes
     * waiters on resumeLock.
     */
    private fun complete(o: Any?, o1: Any?) {
        val listener = o as ResumeListener
        val snapshot = o1 as v_2?
        val handler: TaskStreamHandler = listener.handler
        val eventSink: EventChannel.EventSink = listener.eventSink
        // Once the task is destroyed no event is sent and no waiter is woken.
        if (!handler.task.destroyed) {
            val map = handler.snapshotToMap(snapshot, null)
            map["taskState"] = 1
            eventSink.success(map)
            val task: TaskWrapper = handler.task
            // notifyAll needs resumeLock's monitor, or it throws IllegalMonitorStateException;
            // waiters are released only after the event has been posted.
            synchronized(task.resumeLock) {
                task.resumeLock.notifyAll()
            }
        }
    }

    /**
     * Kinds 4 to 10 and 13 each pick one executor or registrar factory, and any other kind falls
     * to the installations registrar.
     */
    override fun createComponent(container: DependencyContainer): Any? {
        return when (kind) {
            4 -> ExecutorsRegistrar.a.get() as ScheduledExecutorService
            5 -> ExecutorsRegistrar.c.get() as ScheduledExecutorService
            6 -> ExecutorsRegistrar.b.get() as ScheduledExecutorService
            7 -> MainThreadExecutor.INSTANCE
            8 -> TransportRegistrar.c(container)
            9 -> TransportRegistrar.b(container)
            10 -> TransportRegistrar.a(container)
            13 -> FirestoreRegistrar.a(container)
            else -> FirebaseInstallationsRegistrar.a(container)
        }
    }

    override fun apply(o: Any?): Any? {
        val settings = o as StoreSettings
        val cache: CacheSettings? = settings.cacheSettings
        // An explicit cacheSettings decides first, and preferMemory counts only when it is null; a
        // non-InMemoryCache setting gives PersistentProvider even with preferMemory true.
        return if (if (cache != null) cache is InMemoryCache else settings.preferMemory) {
            MemoryProvider(settings)
        } else {
            PersistentProvider(settings)
        }
    }

    /**
     * Kind 15 is the resume path; every other kind is handled as a pause.
     */
    override fun b(o: Any?, o1: Any?) {
        when (kind) {
            15 -> {
                complete(o, o1)
                return
            }
            else -> {
                // These casts throw ClassCastException if this instance is registered for a
                // different listener type.
                val listener = o as PauseListener
                val snapshot = o1 as v_2?
                val handler: TaskStreamHandler = listener.handler
                val eventSink: EventChannel.EventSink = listener.eventSink
                if (!handler.task.destroyed) {
                    val map = handler.snapshotToMap(snapshot, null)
                    // taskState 0 marks a pause event; the resume path sends 1.
                    map["taskState"] = 0
                    eventSink.success(map)
                    val task: TaskWrapper = handler.task
                    // Waiters on pauseLock are woken only after the pause event has been sent.
                    synchronized(task.pauseLock) {
                        task.pauseLock.notifyAll()
                    }
                }
                return
            }
        }
    }

    override fun onStringValue(value: Any?) {
        value as String?
    }

    /**
     * Apart from kind 11, only enabling does anything, and each action is skipped once CrashGuard
     * reports its component disabled.
     */
    override fun applyFeatureState(enabled: Boolean) {
        when (kind) {
            0 -> {
                if (enabled) {
                    if (!CrashGuard.isDisabled(EventCollector::class.java)) {
                        try {
                            // A throwable while posting the runnable is passed to CrashGuard with
                            // EventCollector as its owner.
                            SdkUtils.runInBackground(KindRunnable(11))
                        } catch (e: Throwable) {
                            CrashGuard.handleThrowable(e, EventCollector::class.java)
                        }
                    }
                }
                return
            }
            1 -> {
                if (enabled) {
                    if (!CrashGuard.isDisabled(SessionTracker::class.java)) {
                        try {
                            SessionTracker.enabled = true
                            SessionTracker.start()
                        } catch (e: Throwable) {
                            // A throwable from setting the flag or from start is reported against
                            // SessionTracker.
                            CrashGuard.handleThrowable(e, SessionTracker::class.java)
                        }
                    }
                }
                return
            }
            11 -> {
                // Kind 11 mirrors the flag both ways into the atomic, so disabling turns error
                // reporting off again.
                if (enabled) {
                    if (!CrashGuard.isDisabled(ErrorReportState::class.java)) {
                        try {
                            ErrorReportState.enabled.set(true)
                        } catch (e: Throwable) {
                            CrashGuard.handleThrowable(e, ErrorReportState::class.java)
                        }
                    }
                } else {
                    if (!CrashGuard.isDisabled(ErrorReportState::class.java)) {
                        try {
                            ErrorReportState.enabled.set(false)
                        } catch (e: Throwable) {
                            CrashGuard.handleThrowable(e, ErrorReportState::class.java)
                        }
                    }
                }
                return
            }
            20 -> {
                handleCrashShieldFeature(enabled)
                return
            }
            21 -> {
                if (enabled) {
                    // Uploads happen only with auto logging on and the SDK not restricted.
                    if (UserSettings.isAutoLogEnabled() && !SdkUtils.isRestricted()) {
                        val file = ReportFiles.getReportDir()
                        val files: Array<File> = if (file == null) {
                            arrayOf()
                        } else {
                            file.listFiles(ReportFileFilter(4)) ?: arrayOf()
                        }
                        val list = ArrayList<ErrorReport>()
                        for (reportFile in files) {
                            val report = ErrorReport()
                            val name = reportFile.name
                            report.fileName = name
                            val data = ReportFiles.readReport(name)
                            if (data != null) {
                                // optLong gives 0 when timestamp is absent, and optString with a
                                // null fallback leaves message null when error_message is absent,
                                // so such a report fails the check below.
                                report.timestamp = data.optLong("timestamp", 0L)
                                report.message = data.optString("error_message", null)
                            }
                            if (report.message != null && report.timestamp != null) {
                                list.add(report)
                            }
                        }
                        val comparator = KindComparator(12)
                        // Sorting is skipped for zero or one report.
                        if (list.size > 1) {
                            Collections.sort(list, comparator)
                        }
                        // At most 1000 reports are sent.
                        val array = JSONArray()
                        var i = 0
                        // With 1500 valid reports the loop stops at i = 1000; with 3 it stops at
                        // 3.
                        while (i < list.size && i < 1000) {
                            array.put(list[i])
                            i++
                        }
                        // The callback receives the whole sorted list, including entries beyond
                        // the first 1000.
                        ReportFiles.sendReports("error_reports", array, ReportCallback(list, 2))
                    }
                }
                return
            }
            else -> {
                if (enabled) {
                    val monitorClass = HangMonitor::class.java
                    // Locking the HangMonitor class object serialises enable calls, and
                    // started.getAndSet(true) lets only the first enable run the setup below.
                    synchronized(monitorClass) {
                        if (!CrashGuard.isDisabled(monitorClass)) {
                            try {
                                if (!HangMonitor.started.getAndSet(true)) {
                                    if (UserSettings.isAutoLogEnabled()) {
                                        // Stored hang reports are sent before detection starts,
                                        // and only when auto logging is on.
                                        HangMonitor.sendStoredReports()
                                    }
                                    if (!CrashGuard.isDisabled(HangDetector::class.java)) {
                                        try {
                                            // checkTask runs at once and then 500 ms after each
                                            // run ends, so a slow check delays the next one
                                            // instead of overlapping it.
                                            HangDetector.scheduler.scheduleWithFixedDelay(
                                                HangDetector.checkTask, 0L, 500L, TimeUnit.MILLISECONDS
                                            )
                                        } catch (e1: Throwable) {
                                            // A scheduling failure is reported against
                                            // HangDetector only, and HangMonitor stays marked as
                                            // started.
                                            CrashGuard.handleThrowable(e1, HangDetector::class.java)
                                        }
                                    }
                                }
                            } catch (e: Throwable) {
                                CrashGuard.handleThrowable(e, monitorClass)
                            }
                        }
                    }
                }
                return
            }
        }
    }

    override fun onStateChanged(state: StateEvent) {
    }

    /**
     * Each kind reads its positional arguments and runs the work on the cached thread pool, so the
     * channel thread does not wait; the reply object pairs the channel reply with a result list.
     */
    override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        when (kind) {
            26 -> {
                val wrapped = ArrayList<Any?>()
                val args = message as ArrayList<*>
                // Index 0 holds the app descriptor and later indices depend on kind; a shorter
                // list throws IndexOutOfBoundsException.
                val app = args[0] as AppDescriptor?
                val values = args[1] as List<*>?
                val callReply = ListCallReply(wrapped, reply)
                FlutterFirebasePlugin.cachedThreadPool.execute(ListJob(app, values, callReply, 19))
                return
            }
            27 -> {
                val wrapped = ArrayList<Any?>()
                val args = message as ArrayList<*>
                val app = args[0] as AppDescriptor?
                val text = args[1] as String?
                val options = args[2] as ChannelOptions?
                val callReply = StringCallReply(wrapped, reply)
                FlutterFirebasePlugin.cachedThreadPool.execute(StringJob(app, text, callReply, options, 5))
                return
            }
            28 -> {
                val wrapped = ArrayList<Any?>()
                val args = message as ArrayList<*>
                val app = args[0] as AppDescriptor?
                val mode = EnumOrdinals.values(3)[args[1] as Int]
                val callReply = ModeCallReply(wrapped, reply)
                FlutterFirebasePlugin.cachedThreadPool.execute(ModeJob(app, mode, 5, callReply))
                return
            }
            else -> {
                val wrapped = ArrayList<Any?>()
                val app = (message as ArrayList<*>)[0] as AppDescriptor?
                val callReply = AppCallReply(wrapped, reply)
                FlutterFirebasePlugin.cachedThreadPool.execute(AppJob(14, app, callReply))
                return
            }
        }
    }

    override fun then(result: Any?): Task<Any?> {
        // The converted token is wrapped in an already completed Task, as SuccessContinuation
        // requires.
        return Tasks.forResult<Any?>(TokenResultFactory.create(result as AccessToken?))
    }

    override fun then(task: Task<Any?>): Any? {
        // Kind 14 unwraps a token, 17 reads a cached document, 19 drops the result to null, and
        // any other kind maps failures to StoreException.
        when (kind) {
            14 -> {
                return if (task.isSuccessful) {
                    // Both outcomes come back as completed Tasks, so a failed input gives a failed
                    // Task instead of a thrown exception.
                    Tasks.forResult((task.result as TokenResponse).token)
                } else {
                    Tasks.forException<Any?>(task.exception!!)
                }
            }
            17 -> {
                // task.result rethrows the task's failure, so only a successful task reaches the
                // checks below.
                var result: CachedDocument? = task.result as CachedDocument
                // A found document is returned, a document known to be missing gives null, and any
                // other state means the cache cannot answer, reported as UNAVAILABLE.
                if (!result!!.isFound()) {
                    if (!result.isMissing()) {
                        throw StoreException(
                            "Failed to get document from cache. (However, this document may exist on the server. Run again without setting source to CACHE to attempt to retrieve the document from the server.)",
                            ErrorCode.UNAVAILABLE
                        )
                    }
                    result = null
                }
                return result
            }
            19 -> {
                return if (task.isSuccessful) {
                    Tasks.forResult<Any?>(null)
                } else {
                    // The original exception is carried into the new Task unchanged.
                    Tasks.forException<Any?>(task.exception!!)
                }
            }
            else -> {
                if (task.isSuccessful) {
                    return task.result as Void?
                }
                var exception: Exception? = task.exception
                // Checked and unchecked status errors are both converted through their status, so
                // either can surface as a StoreException.
                if (exception is CheckedStatusError) {
                    exception = StatusConversions.toException(exception.status)
                } else if (exception is UncheckedStatusError) {
                    exception = StatusConversions.toException(exception.status)
                }
                // A conversion that already yields a StoreException is rethrown as is; anything
                // else is wrapped with UNKNOWN and kept as the cause.
                if (exception is StoreException) {
                    throw exception
                }
                throw StoreException(exception!!.message, ErrorCode.UNKNOWN, exception)
            }
        }
    }
}
