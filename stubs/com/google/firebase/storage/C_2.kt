// Stand-in for the storage task's listener interface and its progress snapshot.
package com.google.firebase.storage

interface C_2 {
    fun b(o: Any?, o1: Any?)
}

class v_2(@JvmField val bytesTransferred: Long, @JvmField val totalByteCount: Long)
