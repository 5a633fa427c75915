package handlers

import helpers.QueueRecord
import local.OverlayCache
import org.json.JSONObject

class KeyState(private val enabled: Boolean, @JvmField val extra: Any?) {
    fun isEnabled() = enabled
}

class HandlerKey(@JvmField val state: KeyState)

/** Kind 11 recalculates overlays from a user's mutation queue into their overlay cache. */
class DocumentsView(documents: Any, private val queue: Any, private val overlays: Any, indexes: Any, @JvmField val kind: Int) {
    // An overlay is the document with the fields of each queued mutation of it set, in batch order.
    fun recalculateOverlays(docs: Map<String, String?>) {
        when (kind) {
            11 -> {
                val batches = (queue as QueueRecord).allBatches()
                for ((path, doc) in docs) {
                    // A path with no stored document starts from an empty object.
                    val overlay = JSONObject(doc ?: "{}")
                    // Batches come in batch_id order, so a later batch wins: {"a":1} with {"a":2}
                    // and then {"a":3} becomes {"a":3}.
                    for (batch in batches) {
                        val fields = batch.mutations.optJSONObject(path) ?: continue
                        for (key in fields.keys()) overlay.put(key, fields.get(key))
                    }
                    (overlays as OverlayCache).save(path, overlay.toString())
                }
            }
        }
    }
}
