/*
 * Runs a synchronous fetch and wraps the outcome as an already completed Task: successful with the
 * fetched value, or failed with the thrown exception. The other classes hold the loader, the
 * executors, the latest value and the last failure.
 */
package sync

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.Callable
import java.util.concurrent.Executor

/** Loads by calling [fetch]; the task fails with what it throws. */
class Loader(private val fetch: Callable<Any?>) {
    fun load(): Task<Any?> = try {
        Tasks.forResult(fetch.call())
    } catch (e: Exception) {
        Tasks.forException(e)
    }
}

class DataSource(@JvmField val loader: Loader, @JvmField val callbackExecutor: Executor) {
    @JvmField
    var value: Any? = null
}

class RefreshRequest(@JvmField val source: DataSource, @JvmField val failureExecutor: Executor) {
    @JvmField
    var failure: Exception? = null
}
