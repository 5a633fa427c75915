// Stand-in for the storage task (w_2), its listener interface and its progress snapshot.
package com.google.firebase.storage

interface C_2 {
    fun b(o: Any?, o1: Any?)
}

class v_2(@JvmField val bytesTransferred: Long, @JvmField val totalByteCount: Long)

/** k() runs the task's work, a() marks the task finished. */
class w_2(private val work: Runnable) {
    @JvmField
    var finished = false

    fun k() = work.run()

    fun a() {
        finished = true
    }
}
