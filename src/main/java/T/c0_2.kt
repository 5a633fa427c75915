package T

/** A state of rank [a]. */
open class c0_2(@JvmField val a: Int = 0)

/** The initial state [b]. */
class d0_2 private constructor() : c0_2() {
    /**
     * The private constructor makes b the only d0_2; its rank is 0.
     */
    companion object {
        @JvmField
        val b = d0_2()
    }
}

/** A state that any new state replaces. */
class U : c0_2()

/** A state that only a higher rank replaces. */
class c_2(a: Int) : c0_2(a)

/** A state that stays. */
class S_2 : c0_2()
