/*
 * Serializes work on any executor: post queues a piece, and next hands out one piece at a time,
 * chaining the following piece when each one finishes.
 */
package executors

import java.util.ArrayDeque
import java.util.concurrent.Executor
import remote.ValueFunction

typealias TaskFunction = ValueFunction

/** Runs posted work on [executor] one piece at a time, in the order posted. */
class SerialExecutor(private val executor: Executor) {
    private val queue = ArrayDeque<Runnable>()
    private var running = false

    @Synchronized
    fun post(work: Runnable) {
        queue.add(work)
        if (!running) next()
    }

    @Synchronized
    private fun next() {
        val work = queue.poll()
        // While a piece is out, running stays true, so post only queues; it clears once the queue
        // is empty.
        running = work != null
        if (work != null) {
            executor.execute {
                try {
                    work.run()
                } finally {
                    // Sits in finally so that a piece that throws still lets the rest run.
                    next()
                }
            }
        }
    }
}
