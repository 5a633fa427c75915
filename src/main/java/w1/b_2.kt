package w1

/** Gives a value on demand. */
interface b_2 {
    /**
     * The result is nullable, so callers must handle null.
     */
    fun get(): Any?
}
