package u2

import e3.E_2
import h3.b_2

/** Index state: offsets, target indexes and the documents they match. */
interface h_2 {
    fun start()

    /**
     * Returns non-null, unlike s and y, which may give null.
     */
    fun m(str: String?): b_2

    fun c(e: E_2?): b_2

    fun i(str: String?, status: b_2?)

    fun A(e: E_2?)

    fun s(e: E_2?): List<*>?

    fun l(e: E_2?): Int

    fun u(item: S2.c_2?)

    fun y(): String?
}
