package workers

import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.Callable
import local.GarbageCollector
import local.GcSettings
import local.IndexBackfiller
import sync.DataSource

/** Holds work that runs through its serial executor. */
class WorkOwner(@JvmField val serialExecutor: Any, @JvmField val work: Runnable)

/** Kind 3 runs the owner's work, 5 hands a loaded value to its source, 16 backfills indexes. */
class Step(private val target: Any, @JvmField val kind: Int) : Runnable, Callable<Any?>, SuccessContinuation<Any?, Any?> {
    override fun run() {
        // run drops call's result, so kinds 3 and 16 behave the same through either entry point.
        call()
    }

    /**
     * Kind 5 has no call action and returns null here.
     */
    override fun call(): Any? = when (kind) {
        3 -> (target as WorkOwner).work.run()
        16 -> (target as IndexBackfiller).backfill()
        else -> null
    }

    override fun then(result: Any?): Task<Any?> {
        when (kind) {
            // Stores the result, then passes it on unchanged in a completed task.
            5 -> (target as DataSource).value = result
        }
        return Tasks.forResult(result)
    }
}

/** Kind 11 collects garbage with the given settings. */
class PairStep(@JvmField val kind: Int, private val first: Any, private val second: Any) : Callable<Any?> {
    override fun call(): Any? = when (kind) {
        // The result is whatever the collector returns.
        11 -> (first as GarbageCollector).collect(second as GcSettings)
        else -> null
    }
}
