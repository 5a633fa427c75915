/*
 * Holds the state of a stream run on a worker queue: its lifecycle state, a resettable backoff
 * delay and a health-check slot. StreamTask of kind 1 moves an Open stream to Healthy and leaves
 * Initial or Healthy alone; other kinds do nothing. OnlineTracker keeps an integer online state
 * and logs warnings under its own tag.
 */
package remote

import android.util.Log
import async.AsyncQueue

enum class StreamState { Initial, Open, Healthy }

class Backoff {
    @JvmField
    var delay = 0L

    fun resetDelay() {
        delay = 0
    }
}

/** A stream on a worker queue; one that stays open until its health check is healthy. */
class ManagedStream(@JvmField val workerQueue: AsyncQueue) {
    @JvmField
    var state = StreamState.Initial

    @JvmField
    val backoff = Backoff()

    @JvmField
    var healthCheck: Any? = null

    companion object {
        /**
         * Ten seconds, in milliseconds.
         */
        const val HEALTH_CHECK_DELAY = 10_000L
    }
}

class StreamHandle(@JvmField val stream: Any)

class StreamSource(@JvmField val settings: Any?)

/** Kind 1 is the health check. */
class StreamTask(private val stream: ManagedStream, @JvmField val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            1 -> if (stream.state == StreamState.Open) stream.state = StreamState.Healthy
        }
    }
}

class OnlineTracker {
    @JvmField
    var timer: Any? = null

    @JvmField
    var onlineState = 0

    fun logMessage(message: String) {
        Log.w("OnlineTracker", message)
    }

    fun updateState(state: Int) {
        onlineState = state
    }
}
