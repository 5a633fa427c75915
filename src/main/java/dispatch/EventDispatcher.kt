/*
 * Holds the pending items and the one being dispatched, untyped.
 */
package dispatch

class EventDispatcher {
    @JvmField
    val pending = ArrayList<Any>()

    @JvmField
    var current: Any? = null
}
