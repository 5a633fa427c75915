/*
 * Small helpers for converting JSON, logging debug messages filtered by behavior, taking a queue's
 * head, and capturing a callable's outcome as a Result.
 */
package common

import android.util.Log
import appevents.LoggingBehavior
import java.util.EnumSet
import java.util.Queue
import java.util.concurrent.Callable
import org.json.JSONArray
import org.json.JSONObject

object JsonUtils {
    /**
     * Values stay as org.json holds them, so nested objects remain JSONObject or JSONArray rather
     * than maps.
     */
    @JvmStatic
    fun toMap(json: JSONObject): Map<String, Any> = json.keys().asSequence().associateWith { json.get(it) }

    @JvmStatic
    fun mapToJson(map: Map<String, *>): String = JSONObject(map).toString()

    /**
     * One entry per element, in array order.
     */
    @JvmStatic
    fun toStringList(array: JSONArray): List<String> = List(array.length()) { array.getString(it) }
}

/** Writes through android.util.Log the messages whose behavior is on. */
object Logger {
    /**
     * Only developer errors are logged until a caller adds more behaviors to this set.
     */
    @JvmField
    val behaviors: MutableSet<LoggingBehavior> = EnumSet.of(LoggingBehavior.DEVELOPER_ERRORS)

    @JvmStatic
    fun log(behavior: LoggingBehavior, tag: String, format: String, vararg args: Any?) {
        // The format is built only when the behavior is on, so muted calls do no formatting.
        if (behavior in behaviors) Log.d(tag, String.format(format, *args))
    }
}

/** poll() takes the head of the queue into [polled]. */
class Poller(@JvmField val queue: Queue<Any?>) {
    @JvmField
    var polled: Any? = null

    companion object {
        @JvmStatic
        fun poll(poller: Poller) {
            // An empty queue leaves polled null, the same as a null head.
            poller.polled = poller.queue.poll()
        }
    }
}

fun interface ResultListener {
    fun onResult(result: Result<Any?>)
}

class StatusCheck(@JvmField val subject: Callable<*>, @JvmField val listener: ResultListener)

/**
 * Any Throwable, checked or not, becomes a failure Result, so probe itself never throws.
 */
object StatusProbe {
    // The subject's status: its value, or what it throws.
    @JvmStatic
    fun probe(subject: Callable<*>): Result<Any?> = runCatching { subject.call() }
}
