package n

import android.os.Handler
import android.os.Looper

/** A menu that can be closed. */
class i_2 {
    @JvmField
    var closed = false

    fun close() {
        closed = true
    }
}

/** A menu item with its action [a]. */
class j_2(@JvmField val a: Runnable)

/** A showing entry of the popup, for the menu [b]. */
class e_2(@JvmField val b: i_2)

/** Cascading popup: its showing entries [l] and the submenu hover handler [f]. */
class f_2 {
    /**
     * The handler is bound to the main looper, so anything posted to it runs on the main thread.
     */
    @JvmField
    val f = Handler(Looper.getMainLooper())

    @JvmField
    val l = ArrayList<e_2>()
}
