package D4

import java.util.concurrent.atomic.AtomicBoolean

/** The collection-parent index: paths under their collection id. */
interface g1_2 {
    fun f(item: h3.m_2)

    fun a(str: String?): List<*>
}

/** A service whose switch [b] may be set once [Z] finds it ready. */
class u_2(@JvmField val b: Any?) {
    /**
     * Throws IllegalStateException while b is null.
     */
    fun Z() = check(b != null) { "The service is not ready" }
}

/** Owner of the refreshing state [H], which its control [c0] sets. */
class Z0_2 {
    @JvmField
    val H = AtomicBoolean()

    @JvmField
    val c0 = RefreshControl()
}

/** Sets a refreshing state. */
class RefreshControl {
    /**
     * Writes into the given AtomicBoolean, so every holder of that instance sees the new state.
     */
    fun i(refreshing: AtomicBoolean, enabled: Boolean) = refreshing.set(enabled)
}

/** Runnable whose work is picked by [kind]. */
class a_2(owner: Any?, private val b: Any?, private val c: Any?, host: Any?, private val kind: Int) : Runnable {
    override fun run() {
        // Kinds other than 5 do nothing. A null b or c skips only its own step.
        when (kind) {
            // Submenu hover: close the next entry's menu, then perform the hovered item's action.
            5 -> {
                (b as n.e_2?)?.b?.close()
                (c as n.j_2?)?.a?.run()
            }
        }
    }
}
