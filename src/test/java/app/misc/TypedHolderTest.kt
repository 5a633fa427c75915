/*
 * Checks, under Robolectric, what TypedHolder does when built from many different argument sets,
 * most pairing a target with an integer. Each test asserts only what it can observe: returned
 * values, stored preferences, database rows, listener calls or thrown exceptions. Several tests
 * drive asynchronous work by idling Robolectric's main looper, which runs posted and delayed
 * messages on the test thread. The test object itself serves as the window-layout component that
 * windowLayout passes in, so its two listener methods and the listeners list are state shared with
 * that test.
 */
package app.misc

import android.app.Activity
import android.content.*
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import e3.g_2
import h3.Document
import java.util.*
import java.util.concurrent.*
import java.util.function.Consumer
import kotlin.coroutines.*
import kotlin.reflect.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowLooper.idleMainLooper

@RunWith(RobolectricTestRunner::class)
class TypedHolderTest {
    /**
     * Also stores the application in sdk.SdkConfig, so code that reads that static context gets
     * Robolectric's application. JUnit makes a fresh instance per test, so this runs before every
     * test.
     */
    private val ctx = RuntimeEnvironment.getApplication().also { sdk.SdkConfig.applicationContext = it }
    private val listeners = ArrayList<Consumer<Any>>()

    /**
     * windowLayout hands this object to TypedHolder as the component and expects registration to
     * arrive here and dispose to call the removal below; the Activity argument is ignored.
     */
    fun addWindowLayoutInfoListener(a: Activity, c: Consumer<Any>) = listeners.add(c)
    fun removeWindowLayoutInfoListener(c: Consumer<Any>) = listeners.remove(c)

    /**
     * Adding the item for "a/b" must make a lookup by "b" return it; assertEquals compares with
     * equals, not identity.
     */
    @Test fun holders() {
        val h = TypedHolder(20)
        h.f(h3.m_2("a/b"))
        assertEquals(listOf(h3.m_2("a/b")), h.a("b"))
        (TypedHolder(TypedHolder(ctx, 0), 1).get() as SQLiteOpenHelper).writableDatabase.execSQL("DELETE FROM events")
    }

    /**
     * The profile-install action goes out as an ordered broadcast, so the result code set by the
     * receiver reaches the final receiver last. The stub receiver reports 6 when
     * dexopt/baseline.prof cannot be opened, so this expects that asset to be absent from the test
     * application.
     */
    @Test fun profileInstall() {
        var code = 0
        val last = object : BroadcastReceiver() { override fun onReceive(c: Context, i: Intent) { code = resultCode } }
        ctx.sendOrderedBroadcast(Intent("androidx.profileinstaller.action.INSTALL_PROFILE"), null, last, null, 0, null, null)
        // Ordered broadcasts are delivered through the main looper; without idling it, code would
        // still be 0.
        idleMainLooper()
        assertEquals(6, code)
    }

    /**
     * The second event is logged while automatic logging is off, and only the first is expected to
     * be recorded, paired with the null first argument.
     */
    @Test fun logEvent() {
        val h = TypedHolder(ctx)
        h.logEvent(null, "a")
        sdk.UserSettings.autoLogEnabled = false
        h.logEvent(null, "b")
        // UserSettings is static, so the flag is restored before asserting and a failing assertion
        // cannot leave it off for later tests.
        sdk.UserSettings.autoLogEnabled = true
        assertEquals(listOf("a" to null), (h.value as N0.l_2).events)
    }

    @Test fun flow() {
        var used: k5.m_2? = null
        // The flow body records its receiver, emits 1 and then throws, so the test covers
        // collection that ends in failure.
        val h = TypedHolder(R4.j_2 { used = this as k5.m_2; emit(1); error("stop") })
        var got: Any? = null
        val sink = object : j5.e_2 { override suspend fun emit(value: Any?) { got = value } }
        // With an empty context and no dispatcher, the coroutine runs on this thread until it
        // finishes, so got is set before the assertions. The completion lambda ignores its Result,
        // so the "stop" error is not rethrown here.
        suspend { h.z(sink) }.startCoroutine(Continuation(EmptyCoroutineContext) {})
        assertEquals(1, got)
        assertNull(used!!.a)
    }

    @Test fun referrer() {
        val prefs = ctx.getSharedPreferences("com.facebook.sdk.appEventPreferences", 0)
        val h = TypedHolder(A0.b_2("fb-ad"), null)
        h.onReferrerResponse(0)
        assertEquals("fb-ad", prefs.getString("install_referrer", null))
        prefs.edit().clear().commit()
        // Clearing the preferences and repeating response 0 shows that 0 does not write
        // is_referrer_updated, while response 2 does.
        h.onReferrerResponse(0)
        assertFalse(prefs.contains("is_referrer_updated"))
        h.onReferrerResponse(2)
        assertTrue(prefs.contains("is_referrer_updated"))
    }

    @Test fun viewBounds() {
        val parent = FrameLayout(ctx)
        val child = View(ctx)
        parent.addView(child)
        parent.setPadding(3, 0, 4, 0)
        parent.layout(0, 0, 100, 50)
        child.layoutParams = j0.s_2(1, 1).apply { a.set(1, 0, 2, 0); leftMargin = 5; rightMargin = 6 }
        val h = TypedHolder(j0.r(parent), 0)
        // The expected numbers trace to the setup: 11 is leftMargin 5 plus rightMargin 6, 3 is the
        // parent's left padding, and 96 is the width 100 minus right padding 4.
        assertEquals(listOf(child, 11, -3, 3, 96), listOf(h.p(0), h.t(child), h.j(child), h.r(), h.g()))
    }

    @Test fun sendRequest() {
        val stream = E4.j_2(B4.MethodDescriptor("s/M"), E4.i_2())
        val headers = B4.e0_2()
        TypedHolder(stream, 0).sendRequest(headers, byteArrayOf(1, 2))
        // The sent path gets a leading slash before the method name s/M, and the compared list
        // joins what the transport sent with the stream's q flag.
        assertEquals(listOf(headers, "/s/M?AQI=", true), stream.n.sent + stream.q)
    }

    @Test fun submenuHover() {
        val (first, next) = n.i_2() to n.i_2()
        val h = TypedHolder(n.f_2().apply { l += listOf(n.e_2(first), n.e_2(next)) }, 0)
        var done = 0
        val item = n.j_2 { done++ }
        // The calls are separated by 200 ms of looper time; idleMainLooper advances Robolectric's
        // clock and runs the delayed messages due by then. The item's action must run exactly
        // once, and the submenu next must end closed.
        h.q(first, item)
        h.h(first, item)
        idleMainLooper(200, TimeUnit.MILLISECONDS)
        h.q(first, item)
        idleMainLooper(200, TimeUnit.MILLISECONDS)
        assertEquals(1 to true, done to next.closed)
    }

    @Test fun enableAndDisable() {
        val client = e3.q_2()
        val h = TypedHolder(D4.u_2(client), 0)
        h.disable()
        assertFalse(client.enabled)
        h.enable()
        assertTrue(client.enabled)
    }

    @OptIn(ExperimentalStdlibApi::class)
    @Test fun construct() {
        // javaType needs the ExperimentalStdlibApi opt-in above. An interface such as Runnable has
        // no constructor, so building one must throw.
        assertNull((TypedHolder(Document::class.java, 7).v() as Document).a)
        assertThrows(RuntimeException::class.java) { TypedHolder(Runnable::class.java, 7).v() }
        // typeOf(...).javaType keeps the key type e3.f_2 as a ParameterizedType; an EnumMap cannot
        // be built without its key class, which a raw class would not carry.
        assertTrue(TypedHolder(typeOf<EnumMap<e3.f_2, Any>>().javaType, 0).v() is EnumMap<*, *>)
        // With kind 0, String is expected to fail with Gson's JsonIOException instead of yielding
        // an instance.
        assertThrows(com.google.gson.JsonIOException::class.java) { TypedHolder(String::class.java, 0).v() }
    }

    @Test fun mergeRules() {
        val h = TypedHolder(17)
        // Both documents have the key k, so they share one map slot; indexOf uses equals, so
        // reporting document 1 requires the two not to be equal.
        val docs = listOf(Document("k"), Document("k"))
        // Change (kind ordinal, document), then the change kept (- none, ! refused).
        for (step in "00 00,31 01,21 -,10 10,21 21,00 30,11 31,30 30,21 20,10 !".split(',')) {
            // step[0] - '0' is the kind's ordinal in e3.f_2.entries and step[1] - '0' an index
            // into docs. Any exception, from the merge or the casts, turns the result into "!".
            // For example, "31 01" applies kind 3 with document 1 to the kept kind 0 with document
            // 0, and expects kind 0 with document 1 to be kept.
            val kept = runCatching {
                h.mergeChange(g_2(e3.f_2.entries[step[0] - '0'], docs[step[1] - '0']))
                ((h.value as TreeMap<*, *>)["k"] as g_2?)?.run { "${a.ordinal}${docs.indexOf(b)}" } ?: "-"
            }.getOrDefault("!")
            // The step itself is the failure message, and all steps share h, so each expectation
            // depends on every step before it.
            assertEquals(step, step.substring(3), kept)
        }
    }

    @Test fun windowLayout() {
        var got: Any? = null
        val added = TypedHolder(javaClass.classLoader, 0).addWindowLayoutListener(this, String::class, Activity()) { got = it }
        listeners[0].accept("info")
        added.dispose()
        // A size of 0 shows that dispose removed the listener through
        // removeWindowLayoutInfoListener.
        assertEquals("info" to 0, got to listeners.size)
    }

    @Test fun stateRules() {
        // end applies the states in order through updateState and returns the final getState.
        fun end(vararg states: T.c0_2) = TypedHolder(13).apply { states.forEach(::updateState) }.getState()
        val (high, stay) = T.c_2(2) to T.S_2()
        // c_2(2) must survive a later c_2(1), and S_2 a later c_2(9); applying U after a plain
        // c0_2 must throw N4.e_2.
        assertSame(high, end(T.c_2(1), high, T.c_2(1)))
        assertSame(stay, end(T.U(), stay, T.c_2(9)))
        assertThrows(N4.e_2::class.java) { end(T.c0_2(), T.U()) }
    }

    @Test fun fontQuery() {
        // Registers the stub provider for authority fonts. It answers each requested column from
        // the first selection argument read as a query string, so weight gives "7".
        Robolectric.setupContentProvider(com.google.android.gms.fonts.FontsProvider::class.java, "fonts")
        val uri = Uri.parse("content://fonts")
        val h = TypedHolder(ctx, uri)
        h.d(uri, arrayOf("weight"), arrayOf("name=A&weight=7"))!!.use { assertEquals("7", it.apply { moveToFirst() }.getString(0)) }
        h.close()
    }

    @Test fun setException() {
        val future = R2.h_2()
        var runs = 0
        // The listener runs on the calling thread, so runs counts completions synchronously.
        future.addListener({ runs++ }, { it.run() })
        val first = Exception()
        TypedHolder(future, 0).setException(first)
        TypedHolder(future, 0).setException(Exception())
        // Only the first exception is kept: the second setException changes nothing, and the
        // listener fires once.
        assertSame(first, assertThrows(ExecutionException::class.java) { future.get() }.cause)
        assertEquals(1, runs)
    }

    @Test fun snapshot() {
        @Suppress("UNCHECKED_CAST")
        val set = TypedHolder(0).apply { (value as HashSet<Any?>).add(1) }
        val snapshot = set.getSnapshot()
        (set.value as HashSet<Any?>).add(2)
        // The snapshot must be a copy, since adding 2 to the live set afterwards leaves it as {1}.
        assertEquals(setOf(1), snapshot)
    }

    @Test fun setRefreshing() {
        val owner = D4.Z0_2()
        TypedHolder(owner, 0).setRefreshing(true)
        assertTrue(owner.H.get())
    }
}
