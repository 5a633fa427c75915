package support

import components.Job
import enums.EnumOrdinals
import java.util.concurrent.Executor

class JobSlot(@JvmField val job: Job?) {
    @JvmField
    var current: Any? = null
}

class Refresher(private val source: () -> Any?) {
    @JvmField
    var value: Any? = null

    fun refresh() {
        value = source()
    }
}

class Client(@JvmField val dispatcher: Dispatcher, @JvmField val work: Runnable)

class Starter(@JvmField val client: Client)

class Dispatcher(private val executor: Executor) {
    /**
     * Returns before the task ends unless the executor runs it directly.
     */
    fun dispatch(task: Runnable) = executor.execute(task)
}

/** Kind 10 does the client's work. */
class ClientTask(private val client: Client, @JvmField val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            10 -> client.work.run()
        }
    }
}

/** The names of the conversions gateway's fields, by their 1-based enum ints. */
object EnumKeys {
    @JvmStatic
    fun userAndAppFieldName(field: Int) = arrayOf("anon_id", "app_version")[EnumOrdinals.ordinal(field)]

    @JvmStatic
    fun customEventFieldName(field: Int) = arrayOf("event_name", "event_time", "value")[EnumOrdinals.ordinal(field)]
}

/** A subject with a handle and pending work; reset() drops the handle. */
class SchedulerState(@JvmField val subject: Any, @JvmField var handle: Any?, @JvmField var pending: Any?) {
    fun reset() {
        // Only the handle is dropped; subject and pending are kept.
        handle = null
    }
}
