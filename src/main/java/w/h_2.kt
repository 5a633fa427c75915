/*
 * A one-shot future: the volatile field a stays null until it is set, for example through
 * ValueUpdater's compare-and-set, and the companion c must then be called to wake threads blocked
 * in get and to dispatch listeners. Because null means "not done", a null result cannot be stored.
 * Listeners added before completion are queued under the object's lock, and later ones run at
 * once. get throws ExecutionException when the value is a c_2.
 */
package w

import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/** A failure result. */
class c_2(@JvmField val a: Throwable)

/** A future completed once with [a]; [c] wakes its waiters and runs its listeners. */
abstract class h_2 {
    @Volatile
    @JvmField
    var a: Any? = null
    private val listeners = ArrayList<Pair<Runnable, Executor>>()

    fun addListener(listener: Runnable, executor: Executor) {
        synchronized(this) {
            if (a == null) {
                listeners += listener to executor
                return
            }
        }
        executor.execute(listener)
    }

    @Synchronized
    fun get(): Any? {
        while (a == null) (this as Object).wait()
        return a.also { if (it is c_2) throw ExecutionException(it.a) }
    }

    companion object {
        @JvmField
        val f = ValueUpdater()

        @JvmStatic
        fun c(future: h_2) {
            val pending = synchronized(future) {
                (future as Object).notifyAll()
                // Copying and clearing inside the lock dispatches each queued listener once, and
                // outside the lock.
                future.listeners.toList().also { future.listeners.clear() }
            }
            for ((listener, executor) in pending) executor.execute(listener)
        }
    }
}

/** Compare-and-set of a future's value. */
class ValueUpdater {
    private val updater = AtomicReferenceFieldUpdater.newUpdater(h_2::class.java, Any::class.java, "a")

    fun c(future: h_2, expect: Any?, update: Any?) = updater.compareAndSet(future, expect, update)
}
