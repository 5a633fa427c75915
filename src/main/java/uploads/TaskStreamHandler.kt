/*
 * Converts a storage task's progress into maps for event streams. TaskWrapper carries a volatile
 * destroyed flag and two monitors, one for resume waits and one for pause waits. snapshotToMap
 * adds the byte counts only when there is a snapshot and the error message only when there is an
 * error, so either group of keys can be absent.
 */
package uploads

import com.google.firebase.storage.v_2
import io.flutter.plugin.common.EventChannel

class TaskWrapper {
    @JvmField
    @Volatile
    var destroyed = false

    @JvmField
    val resumeLock = Object()

    @JvmField
    val pauseLock = Object()
}

class TaskStreamHandler(@JvmField val task: TaskWrapper) {
    fun snapshotToMap(snapshot: v_2?, error: Exception?): MutableMap<String, Any?> {
        val map = HashMap<String, Any?>()
        if (snapshot != null) {
            map["bytesTransferred"] = snapshot.bytesTransferred
            map["totalBytes"] = snapshot.totalByteCount
        }
        if (error != null) map["error"] = error.message
        return map
    }
}

class PauseListener(@JvmField val handler: TaskStreamHandler, @JvmField val eventSink: EventChannel.EventSink)

class ResumeListener(@JvmField val handler: TaskStreamHandler, @JvmField val eventSink: EventChannel.EventSink)
