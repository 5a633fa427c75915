package e3

/** A query target. */
class E_2

/** Kinds of document change. */
enum class f_2 { ADDED, METADATA, REMOVED, MODIFIED }

/** A change of kind [a] to the document [b]. */
class g_2(@JvmField val a: f_2, @JvmField val b: h3.Document)

/** The client's network switch. */
class q_2 {
    /**
     * Volatile so a change made through c on one thread is seen by readers on other threads.
     */
    @Volatile
    @JvmField
    var enabled = true

    fun c(on: Boolean) {
        enabled = on
    }
}
