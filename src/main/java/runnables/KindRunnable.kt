package runnables

import events.EventCollector

/** Kind 11 turns the event collector on. */
class KindRunnable(@JvmField val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            // Other kinds do nothing, and nothing here ever turns the collector off.
            11 -> EventCollector.enabled = true
        }
    }
}
