package callbacks

import java.util.ArrayDeque

class CallbackHolder(@JvmField var callback: Runnable?)

/** drain() runs and removes the pending items in order. */
class PendingDispatch {
    @JvmField
    val items = ArrayDeque<Runnable>()

    companion object {
        @JvmStatic
        fun drain(dispatch: PendingDispatch) {
            // Items added while draining also run; it returns once the deque is empty.
            while (true) (dispatch.items.poll() ?: return).run()
        }
    }
}
