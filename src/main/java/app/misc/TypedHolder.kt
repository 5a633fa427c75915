package app.misc

import B4.e0_2

import D4.Z0_2
import D4.g1_2
import D4.u_2

import E4.i_2

import H3.n_2

import M0.P_2
import M0.v_2

import N0.l_2

import N4.e_2

import T.S_2
import T.U
import T.c0_2
import T.d0_2

import Y4.p_2

import android.app.Activity
import android.content.ContentProviderClient
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.RemoteException
import android.os.SystemClock
import android.util.Log
import android.view.View

import androidx.datastore.preferences.protobuf.l0_2
import androidx.profileinstaller.ProfileInstallReceiver

import com.google.gson.JsonIOException

import e3.E_2
import e3.f_2
import e3.g_2
import e3.q_2

import f5.o_2

import g3.d_2

import guard.CrashGuard

import h3.m_2

import `j$`.util.concurrent.ConcurrentHashMap

import j0.I_2
import j0.s_2

import j5.r

import java.io.Serializable
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.util.Collections
import java.util.EnumMap
import java.util.TreeMap
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

import o.k_2

import u2.h_2

class TypedHolder(
    @JvmField var value: Any?,
    @JvmField val kind: Int,
) : w1.b_2, g1_2, G.b_2, n_2, d_2, h0.d_2, I_2, j5.d_2, o.I_2, k_2, h_2 {

    constructor(p: p_2) : this(p as R4.j_2, 23)

    constructor(flag: Boolean) : this(AtomicBoolean(flag), 14)

    constructor(context: Context) : this(l_2(context, null), 10)

    constructor(context: Context, name: String?) : this(l_2(context, name), 10)

    constructor(client: A0.b_2?, owner: L4.c_2?) : this(client, 18)

    constructor(context: Context, uri: Uri) : this(
        context.contentResolver.acquireUnstableContentProviderClient(uri),
        6
    )

    // The stored value depends on the kind; kind 16 keeps no value.
    constructor(kind: Int) : this(null, kind) {
        when (kind) {
            9 -> {
                val sharedPreferences = v_2.a()
                    .getSharedPreferences("com.facebook.AccessTokenManager.SharedPreferences", Context.MODE_PRIVATE)
                value = sharedPreferences
            }
            13 -> value = r(d0_2.b)
            16 -> {
            }
            17 -> value = TreeMap<Any?, Any?>()
            19 -> value = ConcurrentHashMap<Any, Any>()
            20 -> value = B1.e_2(17)
            else -> value = HashSet<Any?>()
        }
    }

    override fun m(str: String?): h3.b_2 {
        return h3.b_2.d
    }

    override fun c(e: E_2?): h3.b_2 {
        return h3.b_2.d
    }

    override fun k(entry: h3.a_2?) {
    }

    override fun i(str: String?, status: h3.b_2?) {
    }

    override fun start() {
    }

    override fun A(e: E_2?) {
    }

    override fun b(resultCode: Int, serializable: Serializable?) {
        val message: String = when (resultCode) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
            Log.e("ProfileInstaller", message, serializable as Throwable?)
        } else {
            Log.d("ProfileInstaller", message)
        }
        (this.value as ProfileInstallReceiver).setResultCode(resultCode)
    }

    override fun n() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override fun w(entry: h3.a_2?) {
    }

    fun logEvent(bundle: Bundle?, name: String?) {
        if (P_2.c()) {
            (value as l_2).i(bundle, name)
        }
    }

    // Runs the stored block against a wrapped collector and releases the wrapper afterwards.
    override suspend fun z(collector: j5.e_2) {
        val safeCollector = k5.m_2(collector, coroutineContext)
        try {
            suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                (value as p_2).invoke(safeCollector, continuation)
            }
        } finally {
            safeCollector.releaseIntercepted()
        }
    }

    fun onReferrerResponse(responseCode: Int) {
        if (CrashGuard.isDisabled(this)) return
        val client = this.value as A0.b_2
        try {
            if (responseCode != 0) {
                if (responseCode == 2) {
                    v_2.a().getSharedPreferences(
                        "com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE
                    ).edit().putBoolean("is_referrer_updated", true).apply()
                }
            } else {
                val details = try {
                    client.b()
                } catch (e: RemoteException) {
                    client.a()
                    return
                }
                val referrer = details.a.getString("install_referrer")
                if (referrer != null && (o_2.w(referrer, "fb") || o_2.w(referrer, "facebook"))) {
                    v_2.a().getSharedPreferences(
                        "com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE
                    ).edit().putString("install_referrer", referrer).apply()
                }
                v_2.a().getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE).edit()
                    .putBoolean("is_referrer_updated", true).apply()
            }
            try {
                client.a()
            } catch (e: Exception) {
            }
        } catch (th: Throwable) {
            CrashGuard.handleThrowable(th, this)
        }
    }

    override fun p(index: Int): View? {
        val recyclerView = value as j0.r
        return recyclerView.o(index)
    }

    override fun t(view: View): Int {
        val layoutParams = view.layoutParams as s_2
        return (view.right
                + layoutParams.a.right
                + layoutParams.rightMargin)
    }

    override fun j(view: View): Int {
        val layoutParams = view.layoutParams as s_2
        return (view.left
                - layoutParams.a.left
                - layoutParams.leftMargin)
    }

    override fun a(): Any? {
        return value as Context
    }

    override fun f(item: m_2) {
        (value as B1.e_2).a(item)
    }

    override fun r(): Int {
        return (value as j0.r).s()
    }

    override fun g(): Int {
        val recyclerView = value as j0.r
        return recyclerView.f - recyclerView.t()
    }

    override fun e() {
    }

    fun sendRequest(headers: e0_2, bytes: ByteArray?) {
        L4.b_2.c()
        try {
            var queryString = "/" + ((value as E4.j_2).j.d as String)
            if (bytes != null) {
                (value as E4.j_2).q = true
                queryString = queryString + "?" + y2.e_2.c.c(bytes)
            }
            synchronized((value as E4.j_2).n.w) { i_2.k((value as E4.j_2).n, headers, queryString) }
        } catch (th: Throwable) {
            try {
                L4.b_2.a.javaClass
            } catch (th2: Throwable) {
                th.addSuppressed(th2)
            }
            throw th
        }
        L4.b_2.a.javaClass
    }

    override fun s(e: E_2?): List<*>? {
        return null
    }

    override fun l(e: E_2?): Int {
        return 1
    }

    override fun h(host: n.i_2?, item: n.j_2?) {
        (value as n.f_2).f.removeCallbacksAndMessages(host)
    }

    // Posts a delayed runnable for the entry that follows the given host in the list.
    override fun q(host: n.i_2?, item: n.j_2?) {
        val popup = value as n.f_2
        popup.f.removeCallbacksAndMessages(null)
        val entries = popup.l
        var index = -1
        var i = 0
        val size = entries.size
        while (true) {
            if (i >= size) {
                break
            }
            if (host === entries[i].b) {
                index = i
                break
            }
            i++
        }
        if (index == -1) {
            return
        }
        val runnable = D4.a_2(
            this,
            if (index + 1 < entries.size) entries[index + 1] else null,
            item,
            host,
            5
        )
        popup.f.postAtTime(runnable, host, SystemClock.uptimeMillis() + 200)
    }

    override fun u(item: S2.c_2?) {
    }

    fun disable() {
        val service = value as u_2
        synchronized(service) {
            service.Z()
            (service.b as q_2).c(false)
        }
    }

    fun enable() {
        val service = value as u_2
        synchronized(service) {
            service.Z()
            (service.b as q_2).c(true)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun v(): Any? {
        return when (kind) {
            7 -> {
                val rawType = value as Class<*>?
                try {
                    H3.v_2.a.a(rawType)
                } catch (e: Exception) {
                    throw RuntimeException(
                        "Unable to create instance of " + rawType + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.",
                        e
                    )
                }
            }

            else -> {
                val type = value as Type
                if (type !is ParameterizedType) {
                    throw JsonIOException("Invalid EnumMap type: $type")
                }
                val keyType = type.actualTypeArguments[0]
                if (keyType !is Class<*>) {
                    throw JsonIOException("Invalid EnumMap type: $type")
                }
                EnumMap<Nothing, Any?>(keyType as Class<Nothing>)
            }
        }
    }

    override fun get(): Any? {
        return when (kind) {
            1 -> {
                val context = (value as TypedHolder).value as Context
                B1.m_2(
                    B1.m_2.d,
                    context,
                    "com.google.android.datatransport.events"
                )
            }

            else -> value
        }
    }

    // Combines a new change with the one already recorded for the same key.
    @Suppress("UNCHECKED_CAST")
    fun mergeChange(change: g_2) {
        val doc = change.b
        val key = doc.a
        val treeMap = value as TreeMap<Any?, Any?>
        val previous = treeMap[key] as g_2?
        if (previous == null) {
            treeMap[key] = change
            return
        }
        val oldType = previous.a
        val newType = change.a
        if (newType == f_2.ADDED || oldType != f_2.METADATA) {
            if (newType != f_2.METADATA || oldType == f_2.REMOVED) {
                if (newType == f_2.MODIFIED && oldType == f_2.MODIFIED) {
                    treeMap[key] = g_2(f_2.MODIFIED, doc)
                    return
                } else if (newType == f_2.MODIFIED && oldType == f_2.ADDED) {
                    treeMap[key] = g_2(f_2.ADDED, doc)
                    return
                } else if (newType == f_2.REMOVED && oldType == f_2.ADDED) {
                    treeMap.remove(key)
                    return
                } else if (newType == f_2.REMOVED && oldType == f_2.MODIFIED) {
                    treeMap[key] = g_2(f_2.REMOVED, previous.b)
                    return
                } else if (newType == f_2.ADDED && oldType == f_2.REMOVED) {
                    treeMap[key] = g_2(f_2.MODIFIED, doc)
                    return
                } else {
                    l0_2.h("Unsupported combination of changes %s after %s", newType, oldType)
                    throw NullPointerException()
                }
            }
            treeMap[key] = g_2(oldType, doc)
            return
        }
        treeMap[key] = change
    }

    override fun a(str: String?): List<*> {
        val entries = (value as B1.e_2).b as HashMap<*, *>
        val hashSet = entries[str] as HashSet<*>?
        return if (hashSet != null) ArrayList(hashSet) else emptyList<Any?>()
    }

    override fun x(): Collection<*> {
        return emptyList<Any?>()
    }

    override fun y(): String? {
        return null
    }

    fun addWindowLayoutListener(
        device: Any,
        consumerClass: kotlin.reflect.KClass<*>,
        activity: Activity,
        callback: w0.b_2,
    ): r0.c_2 {
        val handler = X0.n_2(consumerClass, callback)
        val proxyInstance = Proxy.newProxyInstance(
            (value as ClassLoader), arrayOf<Class<*>>(loadConsumerClass()), handler
        )
        device::class.java.getMethod(
            "addWindowLayoutInfoListener",
            Activity::class.java,
            loadConsumerClass()
        ).invoke(device, activity, proxyInstance)
        return r0.c_2(
            device::class.java.getMethod("removeWindowLayoutInfoListener", loadConsumerClass()),
            device,
            proxyInstance
        )
    }

    @Throws(ClassNotFoundException::class)
    fun loadConsumerClass(): Class<*> {
        return (value as ClassLoader).loadClass("java.util.function.Consumer")
    }

    // Compare-and-set loop that only replaces the current state when the new one should win.
    fun updateState(newState: c0_2) {
        do {
            val holder = value as r
            var update: Any? = k5.k_2.a
            var expected: Any? = r.e.get(holder)
            if (expected === update) {
                expected = null
            }
            var state = expected as c0_2?
            if (state !is U && state != d0_2.b) {
                if (state !is T.c_2) {
                    if (state !is S_2) {
                        throw e_2()
                    }
                } else {
                    if (newState.a > state.a) {
                        state = newState
                    }
                }
            } else {
                state = newState
            }
            if (expected == null) {
                expected = update
            }
            if (state != null) {
                update = state
            }
        } while (!holder.G(expected, update))
    }

    override fun close() {
        (value as ContentProviderClient?)?.release()
    }

    override fun d(uri: Uri, projection: Array<String>?, selectionArgs: Array<String>?): Cursor? {
        val contentProviderClient = value as ContentProviderClient? ?: return null
        return try {
            contentProviderClient.query(uri, projection, "query = ?", selectionArgs, null, null)
        } catch (e: RemoteException) {
            Log.w("FontsProvider", "Unable to query the content provider", e)
            null
        }
    }

    fun setException(e: Exception) {
        val future = value as R2.h_2
        val failure = w.c_2(e)
        if (w.h_2.f.c(future, null, failure)) {
            w.h_2.c(future)
        }
    }

    fun setRefreshing(enabled: Boolean) {
        val owner = value as Z0_2
        owner.c0.i(owner.H, enabled)
    }

    fun getState(): c0_2? {
        val state = r.e.get(value as r)
        return (if (state === k5.k_2.a) null else state) as c0_2?
    }

    @Suppress("UNCHECKED_CAST")
    fun getSnapshot(): Set<Any?> {
        val hashSet = value as HashSet<Any?>
        synchronized(hashSet) { return Collections.unmodifiableSet(HashSet(hashSet)) }
    }

    companion object {
        @Volatile
        @JvmField
        var instance: TypedHolder? = null
    }
}
