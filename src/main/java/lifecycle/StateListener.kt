/*
 * A listener told of each state change, with an empty event type.
 */
package lifecycle

class StateEvent

interface StateListener {
    fun onStateChanged(state: StateEvent)
}
