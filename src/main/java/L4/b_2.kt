// Stand-in for the tracing library: nothing is traced.
package L4

object b_2 {
    @JvmField
    val a = Any()

    /**
     * c does nothing, so calling it only costs the call.
     */
    @JvmStatic
    fun c() {
    }
}

/** Owner of an install-referrer connection. */
class c_2
