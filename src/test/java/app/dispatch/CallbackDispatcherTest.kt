/*
 * Robolectric tests for CallbackDispatcher, whose integer kind selects the behavior of each
 * method. setUp points the SDK at the local server with app id 42, runs executor work inline and
 * empties the report folder. Report tests write JSON files, enable a feature, then check what the
 * server received and which files remain. Other tests use the dispatcher as a component factory, a
 * store provider chooser, a channel handler and a task continuation.
 */
package app.dispatch

import android.content.Context
import anr.HangDetector
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.datatransport.TransportRegistrar
import com.google.firebase.firestore.DataStore
import com.google.firebase.storage.v_2
import container.DependencyContainer
import core.CacheSettings
import core.ErrorCode
import core.InMemoryCache
import core.StoreException
import core.StoreSettings
import crash.ExceptionHandler
import events.EventCollector
import executors.MainThreadExecutor
import guard.CrashGuard
import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import messages.AppDescriptor
import messages.ChannelOptions
import model.CachedDocument
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import providers.MemoryProvider
import sdk.SdkConfig
import providers.PersistentProvider
import reports.ErrorReportState
import reports.ReportFiles
import rpc.CheckedStatusError
import rpc.Status
import rpc.UncheckedStatusError
import standin.StandInServer
import tokens.AccessToken
import tokens.TokenResponse
import tracking.SessionTracker
import uploads.PauseListener
import uploads.ResumeListener
import uploads.TaskStreamHandler
import uploads.TaskWrapper

@RunWith(RobolectricTestRunner::class)
class CallbackDispatcherTest {
    /**
     * Collects received requests in received; its status field is later set to 500 to refuse
     * uploads.
     */
    private val server = StandInServer()
    private lateinit var dir: File

    @Before
    fun setUp() {
        SdkConfig.applicationContext = RuntimeEnvironment.getApplication()
        SdkConfig.appId = "42"
        SdkConfig.graphBaseUrl = server.baseUrl
        // Runs tasks on the calling thread, so BatchTask uploads finish before applyFeatureState
        // returns.
        SdkConfig.executor = Executor { it.run() }
        dir = ReportFiles.getReportDir()!!
        // Clearing the folder limits each test's file counts to the files it writes itself.
        dir.listFiles()!!.forEach { it.delete() }
    }

    @After
    fun tearDown() = server.close()

    /**
     * Returns the written file so a test can later check whether it was deleted.
     */
    private fun report(name: String, json: String) = File(dir, name).apply { writeText(json) }

    /**
     * A report that kinds 20 and 2 accept, unlike an empty object.
     */
    private val valid = """{"callstack":"at a","timestamp":1}"""

    @Test
    fun crashShieldSendsValidReportsAndInstallsOneHandler() {
        val sent = report("shield_1.json", valid)
        val invalid = report("shield_2.json", "{}")
        // Kind 20 uploads only the valid shield file, under the crash_shield key.
        CallbackDispatcher(20).applyFeatureState(true)
        assertEquals("/42/instruments", server.received.single().path)
        assertTrue(JSONObject(server.received[0].body).getString("crash_shield").contains("at a"))
        // The sent file is deleted once the upload succeeds; the invalid one was never sent and
        // stays.
        assertFalse(sent.exists())
        assertTrue(invalid.exists())
        assertTrue(CrashGuard.enabled && instrument.InstrumentState.crashShieldEnabled)
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        assertSame(ExceptionHandler.instance, handler)
        // A second enable must keep the same default handler.
        CallbackDispatcher(20).applyFeatureState(true)
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler())
        assertTrue(ShadowLog.getLogsForTag("j1.a").any { it.msg == "Already enabled!" })

        // A refused upload keeps the file; a guarded throwable disables its class and is sent next run.
        server.status = 500
        // The guarded throwable writes a new shield report. With the 500 answer, that report and
        // the invalid file both remain, giving two.
        CrashGuard.handleThrowable(IllegalStateException("boom"), Context::class.java)
        assertTrue(CrashGuard.isDisabled(Context::class.java))
        CallbackDispatcher(20).applyFeatureState(true)
        assertTrue(server.received.last().body.contains("boom"))
        assertEquals(2, dir.list()!!.count { it.startsWith("shield_") })
    }

    @Test
    fun errorReportsAreSentNewestFirst() {
        val old = report("error_log_1.json", """{"timestamp":1,"error_message":"old"}""")
        report("error_log_2.json", """{"timestamp":2,"error_message":"new"}""")
        val blank = report("error_log_3.json", """{"timestamp":3}""")
        // Kind 21 sends the reports newest first; the one without error_message is not sent and
        // stays on disk.
        CallbackDispatcher(21).applyFeatureState(true)
        // The error_reports value is a JSON array string whose items are JSON strings, hence the
        // nested parsing.
        val sent = JSONArray(JSONObject(server.received.single().body).getString("error_reports"))
        assertEquals(listOf("new", "old"), (0 until 2).map { JSONObject(sent.getString(it)).getString("error_message") })
        assertFalse(old.exists())
        assertTrue(blank.exists())
    }

    @Test
    fun hangMonitorSendsStoredReportsAndReportsAHang() {
        val stored = report("hang_1.json", valid)
        CallbackDispatcher(2).applyFeatureState(true)
        // Enabling twice still produces only one upload.
        CallbackDispatcher(2).applyFeatureState(true)
        assertEquals(1, server.received.size)
        assertFalse(stored.exists())
        // The main looper is not idled, so the check's marker never runs.
        val deadline = System.currentTimeMillis() + 5000
        // Polls for up to five seconds for a new hang file, because the check writes it off the
        // test thread.
        while (dir.list()!!.none { it.startsWith("hang_") } && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertTrue(File(dir, dir.list()!!.first { it.startsWith("hang_") }).readText().contains("callstack"))
        // Running pending main-thread work must leave the detector's scheduler alive.
        ShadowLooper.idleMainLooper()
        assertFalse(HangDetector.scheduler.isShutdown)
    }

    @Test
    fun featureSwitches() {
        // Together, kinds 0 and 1 turn on event collection and session tracking; startedAt above 0
        // shows that a session started.
        CallbackDispatcher(0).applyFeatureState(true)
        CallbackDispatcher(1).applyFeatureState(true)
        assertTrue(EventCollector.enabled && SessionTracker.enabled && SessionTracker.startedAt > 0)
        CallbackDispatcher(11).applyFeatureState(true)
        assertTrue(ErrorReportState.enabled.get())
        CallbackDispatcher(11).applyFeatureState(false)
        assertFalse(ErrorReportState.enabled.get())
        // Once a throwable is guarded for ErrorReportState's class, kind 11 can no longer enable
        // error reporting.
        CrashGuard.enabled = true
        CrashGuard.handleThrowable(RuntimeException(), ErrorReportState::class.java)
        CallbackDispatcher(11).applyFeatureState(true)
        assertFalse(ErrorReportState.enabled.get())
    }

    @Test
    fun uploadEventsWakeWaitersUnlessDestroyed() {
        // Kind 15 pairs with the resume listener and lock and task state 1; kind 3 pairs with the
        // pause side and state 0.
        for ((kind, state) in listOf(15 to 1, 3 to 0)) {
            val task = TaskWrapper()
            val events = ArrayList<Any?>()
            val handler = TaskStreamHandler(task)
            val listener = if (kind == 15) ResumeListener(handler) { events.add(it) } else PauseListener(handler) { events.add(it) }
            val lock = if (kind == 15) task.resumeLock else task.pauseLock
            val woken = LinkedBlockingQueue<Boolean>()
            val waiter = Thread { synchronized(lock) { woken.add(true); lock.wait(10000); woken.add(true) } }
            waiter.start()
            // The waiter holds the lock until it calls wait, so the dispatcher's notify cannot
            // come before the wait.
            woken.take()
            // A snapshot with 5 of 10 bytes transferred, as the expected map shows.
            CallbackDispatcher(kind).b(listener, v_2(5, 10))
            assertEquals(true, woken.poll(5, TimeUnit.SECONDS))
            // The event is snapshotToMap's map plus taskState, with the byte counts as Long.
            assertEquals(mapOf("bytesTransferred" to 5L, "totalBytes" to 10L, "taskState" to state), events.single())
            // After destroy, a further snapshot sends no event.
            task.destroyed = true
            CallbackDispatcher(kind).b(listener, v_2(6, 10))
            assertEquals(1, events.size)
        }
    }

    @Test
    fun componentFactory() {
        val app = RuntimeEnvironment.getApplication()
        val container = DependencyContainer(mapOf(Context::class.java to app, AppDescriptor::class.java to AppDescriptor("c")))
        // Kinds 4, 5 and 6 each give one cached object: repeating a kind returns the same one, and
        // the three kinds differ.
        val executors = listOf(4, 5, 6).map { CallbackDispatcher(it).createComponent(container) }
        assertSame(executors[0], CallbackDispatcher(4).createComponent(container))
        assertEquals(3, executors.toSet().size)
        // Kind 7's executor posts to the main looper, so the task runs only after the looper is
        // idled.
        val ran = ArrayList<Int>()
        (CallbackDispatcher(7).createComponent(container) as Executor).execute { ran.add(1) }
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(1), ran)
        assertSame(app, (CallbackDispatcher(8).createComponent(container) as TransportRegistrar.TransportFactory).context)
        assertSame(DataStore.of("c"), CallbackDispatcher(13).createComponent(container))
        // An unknown kind still gives an object, but not the shared main-thread executor.
        assertNotSame(MainThreadExecutor.INSTANCE, CallbackDispatcher(99).createComponent(container))
    }

    @Test
    fun storeProviderChoice() {
        val other = object : CacheSettings {}
        // A configured cache decides alone: an in-memory cache picks memory, any other picks
        // persistent; with no cache, true picks memory.
        assertTrue(CallbackDispatcher(0).apply(StoreSettings(InMemoryCache(), false)) is MemoryProvider)
        assertTrue(CallbackDispatcher(0).apply(StoreSettings(other, true)) is PersistentProvider)
        assertTrue(CallbackDispatcher(0).apply(StoreSettings(null, true)) is MemoryProvider)
        assertTrue(CallbackDispatcher(0).apply(StoreSettings(null, false)) is PersistentProvider)
    }

    @Test
    fun messageChannelHandlers() {
        val app = AppDescriptor("m")
        // Sends one channel message and waits up to five seconds for the reply list.
        fun call(kind: Int, vararg args: Any?): List<*> {
            val replies = LinkedBlockingQueue<Any>()
            CallbackDispatcher(kind).onMessage(arrayListOf(*args)) { replies.add(it) }
            return replies.poll(5, TimeUnit.SECONDS) as List<*>
        }
        // Kind 26 stores a→x for app m and kind 27 reads it back; an unknown key replies with the
        // NoSuchElementException list.
        call(26, app, listOf(listOf("a", "x")))
        assertEquals(listOf("x"), call(27, app, "a", ChannelOptions()))
        assertEquals("NoSuchElementException", call(27, app, "b", null)[0])
        // Kind 28 with argument 2 sets the store's indexMode to 3.
        call(28, app, 2)
        assertEquals(3, DataStore.of("m").indexMode)
        // Kind 1 clears the entries, so reading a fails afterwards.
        call(1, app)
        assertEquals("NoSuchElementException", call(27, app, "a", null)[0])
    }

    @Test
    fun tokenContinuations() {
        // Kind 0 wraps a token as a completed task; kind 14 maps it to the token string or passes
        // a failure through unchanged.
        val token = CallbackDispatcher(0).then(AccessToken("t") as Any?)
        assertEquals("t", (token.result as TokenResponse).token)
        assertEquals("t", (CallbackDispatcher(14).then(token) as Task<*>).result)
        val failure = IllegalStateException()
        assertSame(failure, (CallbackDispatcher(14).then(Tasks.forException(failure)) as Task<*>).exception)
    }

    @Test
    fun cachedDocumentRead() {
        val found = CachedDocument(mapOf("a" to 1), false)
        // Kind 17 returns a found document itself, null for a known-missing one, and throws
        // UNAVAILABLE for one that is neither.
        assertSame(found, CallbackDispatcher(17).then(Tasks.forResult<Any?>(found)))
        assertNull(CallbackDispatcher(17).then(Tasks.forResult<Any?>(CachedDocument(null, true))))
        val e = runCatching { CallbackDispatcher(17).then(Tasks.forResult<Any?>(CachedDocument(null, false))) }
        assertEquals(ErrorCode.UNAVAILABLE, (e.exceptionOrNull() as StoreException).code)
    }

    @Test
    fun taskOutcomeMapping() {
        // Kind 19 mirrors the input task's success or failure.
        assertTrue((CallbackDispatcher(19).then(Tasks.forResult<Any?>(null)) as Task<*>).isSuccessful)
        assertFalse((CallbackDispatcher(19).then(Tasks.forException(Exception())) as Task<*>).isSuccessful)
        assertNull(CallbackDispatcher(3).then(Tasks.forResult<Any?>(null)))
        // Kind 3 gives null on success and otherwise throws: status code 5 becomes NOT_FOUND, 10
        // becomes ABORTED, 99 and plain exceptions become UNKNOWN, and a StoreException keeps its
        // own code.
        fun code(e: Exception) =
            (runCatching { CallbackDispatcher(3).then(Tasks.forException(e)) }.exceptionOrNull() as StoreException).code
        assertEquals(ErrorCode.NOT_FOUND, code(CheckedStatusError(Status(5, "gone"))))
        assertEquals(ErrorCode.ABORTED, code(UncheckedStatusError(Status(10, null))))
        assertEquals(ErrorCode.UNKNOWN, code(UncheckedStatusError(Status(99, null))))
        assertEquals(ErrorCode.UNKNOWN, code(IllegalStateException()))
        assertEquals(ErrorCode.INTERNAL, code(StoreException("x", ErrorCode.INTERNAL)))
    }
}
