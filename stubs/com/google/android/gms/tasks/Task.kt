// Stand-in for Play services' tasks: a result or failure, with listeners run on the executor given.
package com.google.android.gms.tasks

import java.util.concurrent.Executor

fun interface Continuation<T, R> {
    fun then(task: Task<T>): R
}

fun interface SuccessContinuation<T, R> {
    fun then(result: T): Task<R>
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

// Contravariant, so that a listener of Task<Any?> serves a Task<*>.
fun interface OnCompleteListener<in T> {
    fun onComplete(task: Task<@UnsafeVariance T>)
}

open class Task<T> {
    private val waiting = ArrayList<Runnable>()
    private var value: T? = null

    @Volatile
    var isComplete = false
        private set
    var exception: Exception? = null
        private set
    /**
     * This stub has no cancellation; in Play services a canceled task is never successful.
     */
    val isSuccessful: Boolean get() = isComplete && exception == null

    @Suppress("UNCHECKED_CAST")
    val result: T
        get() {
            check(isComplete) { "Task is not yet complete" }
            // Play services throws RuntimeExecutionException here; this stub throws a plain
            // RuntimeException wrapping the failure.
            exception?.let { throw RuntimeException(it) }
            return value as T
        }

    fun complete(result: T?, failure: Exception?) {
        val run: List<Runnable>
        synchronized(this) {
            check(!isComplete) { "Task is already complete" }
            value = result
            exception = failure
            isComplete = true
            run = ArrayList(waiting)
            waiting.clear()
        }
        run.forEach { it.run() }
    }

    private fun whenComplete(executor: Executor, action: () -> Unit) {
        val step = Runnable { executor.execute(action) }
        synchronized(this) {
            if (!isComplete) {
                waiting.add(step)
                return
            }
        }
        step.run()
    }

    fun addOnCompleteListener(executor: Executor, listener: OnCompleteListener<T>): Task<T> {
        whenComplete(executor) { listener.onComplete(this) }
        return this
    }

    fun addOnFailureListener(executor: Executor, listener: OnFailureListener): Task<T> {
        whenComplete(executor) { exception?.let(listener::onFailure) }
        return this
    }

    @Suppress("UNCHECKED_CAST")
    fun <R> onSuccessTask(executor: Executor, continuation: SuccessContinuation<T, R>): Task<R> {
        val next = Task<R>()
        whenComplete(executor) {
            val failure = exception
            if (failure != null) {
                next.complete(null, failure)
            } else {
                try {
                    continuation.then(value as T)
                        .addOnCompleteListener(Runnable::run) { next.complete(it.value, it.exception) }
                } catch (e: Exception) {
                    next.complete(null, e)
                }
            }
        }
        return next
    }
}

object Tasks {
    @JvmStatic
    fun <T> forResult(result: T): Task<T> = Task<T>().apply { complete(result, null) }

    @JvmStatic
    fun <T> forException(e: Exception): Task<T> = Task<T>().apply { complete(null, e) }
}
