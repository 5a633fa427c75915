/*
 * A process-wide collection switch, off by default, and an empty event type.
 */
package events

object EventCollector {
    @JvmField
    @Volatile
    var enabled = false
}

class DataEvent
