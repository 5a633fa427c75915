package async

import app.tasks.TaskRunner
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import support.SchedulerState

enum class TimerId { INDEX_BACKFILL, GARBAGE_COLLECTION, HEALTH_CHECK_TIMEOUT }

/** Runs work in order on its own thread. */
class AsyncQueue {
    /**
     * Set by the thread factory on each thread it makes. Volatile so checkThread sees it from any
     * thread.
     */
    @Volatile
    private var thread: Thread? = null

    @JvmField
    val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { Thread(it).also { thread = it } }

    /**
     * Throws IllegalStateException on any thread but the queue's.
     */
    fun checkThread() = check(Thread.currentThread() == thread) { "Not on the queue's thread" }

    // The task runs on the queue's thread after delay ms, through TaskRunner kind 28.
    fun schedule(id: TimerId, delay: Long, task: Runnable): SchedulerState {
        val state = SchedulerState(this, null, task)
        state.handle = executor.schedule(TaskRunner(state, 28), delay, TimeUnit.MILLISECONDS)
        return state
    }
}
