package j5

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/** A flow of values. */
interface d_2 {
    suspend fun z(collector: e_2)
}

/** Takes each value of a flow. */
interface e_2 {
    suspend fun emit(value: Any?)
}

/** Holds a state [a] (the null marker for null), updated through [e] and [G]. */
class r(initial: Any?) {
    @Volatile
    @JvmField
    var a: Any? = initial ?: k5.k_2.a

    /**
     * Compares by identity, not equals.
     */
    fun G(expect: Any?, update: Any?) = e.compareAndSet(this, expect, update)

    companion object {
        // The updater finds a by name and needs it volatile and public, so renaming a breaks it.
        @JvmField
        val e = AtomicReferenceFieldUpdater.newUpdater(r::class.java, Any::class.java, "a")
    }
}
