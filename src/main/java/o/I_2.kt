package o

/** Hover over a menu item: [q] when it enters, [h] when it leaves. */
interface I_2 {
    /**
     * Both host and item are nullable, so implementations must accept null.
     */
    fun h(host: n.i_2?, item: n.j_2?)

    fun q(host: n.i_2?, item: n.j_2?)
}

/** Definitions of field indexes. */
interface k_2 {
    fun k(entry: h3.a_2?)

    fun w(entry: h3.a_2?)

    fun e()

    fun x(): Collection<*>
}
