package app.tasks

import android.widget.*
import appevents.*
import async.*
import callbacks.*
import capi.*
import common.*
import components.*
import database.MigrationHost
import executors.*
import handlers.*
import java.util.concurrent.*
import local.*
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.*
import queue.QueuedAction
import remote.*
import sdk.SdkConfig
import support.*
import sync.*
import userdata.UserDataStore
import views.*

@RunWith(RobolectricTestRunner::class)
class TaskRunnerTest {
    private val app = RuntimeEnvironment.getApplication()
    // Runs each task on the calling thread, so asynchronous work finishes inside run().
    private val direct = Executor { it.run() }

    // Builds a one-shot runner for the given kind and runs it on this thread.
    private fun run(target: Any, kind: Int) = TaskRunner(target, kind).run()

    @Test
    fun delegatingKinds() {
        val out = ArrayList<Any?>()
        val t = scheduling.Ticker()
        val m = com.google.firebase.messaging.FirebaseMessaging()
        val p = Poller(ConcurrentLinkedQueue(listOf(18)))
        val c = io.flutter.plugin.platform.PlatformViewsController()
        val toast = Toast.makeText(app, "", 0)
        // This runner takes a map entry and an event instead of an integer; the stub messaging
        // service counts the one sync expected.
        TaskRunner(mapOf(HandlerKey(KeyState(true, m)) to 0).entries.first(), events.DataEvent()).run()
        // Kinds 0, 2, 10, 18 and 24 add nothing to out. Kinds 10, 18 and 24 are checked through t,
        // p and c, and kind 2 through ShadowToast.
        for ((target, kind) in listOf(
            plugins.PluginHandle() to 0, workers.WorkOwner(SerialExecutor(direct)) { out.add(1) } to 1, toasts.ToastHolder(toast) to 2, Refresher { out.add(4) } to 4,
            Starter(Client(Dispatcher(direct)) { out.add(5) }) to 5, t to 10, CallbackHolder { out.add(14) } to 14, PendingDispatch().apply { items.add { out.add(15) } } to 15, p to 18, c to 24,
            StatusCheck({ 19 }) { out.add(it.getOrNull()) } to 19, watchers.Watcher { out.add(99) } to 99,
        )) run(target, kind)
        // out holds the callback values in run order, with 19 coming from the StatusCheck result
        // passed to its callback. Then follow ticks 1, syncs 1, the 18 polled from p's queue and
        // the controller's one run.
        assertEquals(listOf(1, 4, 5, 14, 15, 19, 99, 1, 1, 18, 1), out + listOf(t.ticks, m.syncs, p.polled, c.runs))
        assertSame(toast, ShadowToast.getLatestToast())
    }

    @Test
    fun smallStateKinds() {
        // A fresh job, a cancelled one and none: kind 3 must clear current in every case, and only
        // the job that was not cancelled completes.
        val jobs = listOf(Job(), Job().apply { status.cancelled = true }, null)
        for (job in jobs) assertNull(JobSlot(job).apply { current = 0; run(this, 3) }.current)
        val o = androidx.lifecycle.G_2()
        // The stub registry starts RESUMED, so ending at CREATED shows that kind 12 sent lifecycle
        // events.
        run(o, 12)
        val d = dispatch.EventDispatcher()
        d.pending.addAll(listOf(QueuedAction { d.current = 0 }, QueuedAction { fail() }))
        // Only one queued action may run: the second calls fail(), and one is left pending.
        run(d, 23)
        val task = com.google.firebase.storage.w_2 { error("") }
        // The task's work throws, yet finished is expected true, so kind 13 marks the task
        // finished even when its work fails.
        assertThrows(IllegalStateException::class.java) { run(task, 13) }
        val tracker = OnlineTracker().apply { onlineState = 1 }
        run(tracker, 26)
        val e = OutOfMemoryError()
        // Kind 27 throws a new OutOfMemoryError whose cause is the target error.
        assertSame(e, assertThrows(OutOfMemoryError::class.java) { run(e, 27) }.cause)
        assertEquals(
            listOf(true, false, "CREATED", 1, true, 3),
            jobs.take(2).map { it!!.status.completed } + listOf(o.f.state.name, d.pending.size, task.finished, tracker.onlineState)
        )
    }

    @Test
    fun refresh() {
        // Both requests use direct executors, so the load and its outcome are stored when run
        // returns; error("x") gives an IllegalStateException with message x.
        val ok = RefreshRequest(DataSource(Loader { 1 }, direct), direct)
        val failing = RefreshRequest(DataSource(Loader { error("x") }, direct), direct)
        run(ok, 6)
        run(failing, 6)
        assertEquals(listOf(1, null, "x"), listOf(ok.source.value, ok.failure, failing.failure?.message))
    }

    @Test
    fun userData() {
        SdkConfig.applicationContext = app
        val prefs = app.getSharedPreferences("UserDataStore", 0)
        // Preloads stored internal data, so kind 8 must read it back. Kind 8 must also store the
        // bundle's em value, both in memory and as JSON in the same preferences.
        prefs.edit().putString("x.internalUserData", """{"i":"1"}""").commit()
        run(android.os.Bundle().apply { putString("em", "a") }, 8)
        assertEquals("1" to "a", UserDataStore.internalUserData["i"] to UserDataStore.userData["em"])
        assertTrue("""{"em":"a"}""" in prefs.all.values)
    }

    // Kind 9 on a request for 1/a. The event string is pasted into the JSON raw, so a caller can
    // close its quote to add fields, as the first install call does.
    private fun capi(event: String, custom: String? = null) =
        run(GraphRequest("1/a", JSONObject("""{"install_timestamp":9,"event":"$event"}"""), null).apply { customEvents = custom }, 9)

    // use closes the server after the test, and SdkConfig points the graph calls at it.
    @Test
    fun flushAndConversions() = standin.StandInServer().use { s ->
        SdkConfig.graphBaseUrl = s.baseUrl
        val task = FlushTask().apply { events.add(JSONObject()) }
        // Kind 7 posts the queued events as custom_events and empties the queue.
        run(task, 7)
        assertEquals("[{}]" to 0, JSONObject(s.received[0].body)["custom_events"] to task.events.size)
        val sent = { i: Int -> JSONObject(s.received[i].body).getJSONArray("data") }
        // Conversion calls go to the same server from here on.
        CapiRequests.credentials = Credentials("d", "k", s.baseUrl)
        // The first conversion request gets 500, so its event must stay queued and go out again
        // with the next one, in received[2].
        s.status = 500
        // Expected conversion: the user_data string is parsed and merged with anon_id, and
        // app_version moves into app_data. MOBILE_APP_INSTALL becomes MobileAppInstall, and
        // install_timestamp 9 becomes event_time.
        capi("""MOBILE_APP_INSTALL","anon_id":"u","user_data":"{\"em\":1}","app_version":"2""")
        s.status = 200
        // A custom event named purchase becomes Purchase, its _time 5 becomes event_time, and the
        // string _value "3" becomes custom_data value 3.
        capi("CUSTOM_APP_EVENTS", """[{"_name":"purchase","_time":5,"_value":"3"}]""")
        // Replaces the static queue with 1005 entries numbered from 0, so the next call pushes it
        // past its limit.
        CapiRequests.transformedEvents = MutableList(1005) { mapOf("n" to it) }
        capi("MOBILE_APP_INSTALL")
        val common = """"action_source":"app","user_data":{"""
        assertEquals(
            """[{$common"anon_id":"u","em":1},"app_data":{"app_version":"2"},"event_name":"MobileAppInstall","event_time":9},""" +
                """{$common},"app_data":{},"event_name":"Purchase","event_time":5,"custom_data":{"value":3}}]""",
            sent(2).toString()
        )
        // 1006 queued: the oldest 6 dropped, 10 sent.
        assertEquals(listOf(6, 990), listOf(sent(3).getJSONObject(0)["n"], CapiRequests.transformedEvents.size))
    }

    @Test
    fun viewIndexing() {
        val a = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        a.setContentView(LinearLayout(a).apply {
            addView(TextView(a).apply { text = "shown" })
            addView(EditText(a).apply { inputType = 129; setText("secret") })
        })
        // Kind 16 records the activity's views; the text of the EditText with input type 129 must
        // be left out, while the TextView's is kept.
        run(ViewIndexer(java.lang.ref.WeakReference(a)), 16)
        val texts = ViewRecorder.records.map { ViewScanner.textOf(it.first) }
        assertTrue("shown" in texts && "secret" !in texts)
    }

    @Test
    fun queueKinds() {
        val queue = AsyncQueue()
        val record = helpers.QueueRecord(StreamSource("s"), object : TaskFunction {
            override fun apply(o: Any?) = com.google.android.gms.tasks.Tasks.forResult((o as listen.QueryTask).settings)
        }, queue)
        // Kind 17 is expected to leave an outcome whose result is the StreamSource's s.
        run(record, 17)
        val stream = ManagedStream(queue).apply { backoff.delay = 5 }
        // Kind 25 must reset the backoff delay from 5 to 0 and leave the stream Healthy.
        run(StreamHandle(stream), 25)
        val check = stream.healthCheck as SchedulerState
        // Kind 28 must refuse to run off the queue's executor thread. Submitting it there and
        // waiting with get() lets it run, and the check's handle is then expected null.
        assertThrows(IllegalStateException::class.java) { run(check, 28) }
        queue.executor.submit { run(check, 28) }.get()
        assertEquals(listOf("s", 0L, StreamState.Healthy, null), listOf(record.outcome!!.result, stream.backoff.delay, stream.state, check.handle))
    }

    private fun SqlitePersistence.rows(sql: String) = query(sql).rows { it.getString(0) }

    @Test
    fun persistenceKinds() {
        val db = SqlitePersistence(app, "t")
        for (sql in listOf(
            "data_migrations VALUES ('OTHER')", "mutation_queues VALUES ('u')", "index_entries VALUES ('a')",
            """remote_documents VALUES ('a', '{"x":1,"y":1}'), ('b', '{}'), ('c', '{}')""",
            """mutations VALUES ('u', 2, '{"a":{"y":3}}'), ('u', 1, '{"a":{"x":2,"y":2},"d":{"z":1}}')""",
        )) db.execute("INSERT INTO $sql")
        val overlays = "SELECT path || overlay FROM document_overlays ORDER BY path"
        // With no BUILD_OVERLAYS row, kind 22 builds no overlays.
        run(MigrationHost(db), 22)
        assertEquals(0, db.rows(overlays).size)
        db.execute("INSERT INTO data_migrations VALUES ('BUILD_OVERLAYS')")
        // Now overlays come from batch 1 and then batch 2. Document a gets {x:2,y:2}, then y is
        // set to 3, giving {x:2,y:3}, and d gets {z:1}. The BUILD_OVERLAYS row is removed, leaving
        // OTHER.
        run(MigrationHost(db), 22)
        assertEquals(listOf("""a{"x":2,"y":3}""", """d{"z":1}""", "OTHER"), db.rows(overlays) + db.rows("SELECT * FROM data_migrations"))
        val queue = AsyncQueue()
        val scheduler = SchedulerState(IndexBackfiller(db), queue, null)
        val state = ComponentState(GarbageCollector(db), GcSettings(1), queue)
        // Kind 20 backfills index entries b and c beside the existing a; kind 21 with
        // GcSettings(1) leaves only document c.
        run(scheduler, 20)
        run(state, 21)
        assertEquals(listOf("a", "b", "c", "c"), db.rows("SELECT * FROM index_entries") + db.rows("SELECT path FROM remote_documents"))
    }
}
