package G

/** Gives the held context. */
interface b_2 {
    /**
     * Callers must allow for null, as the result type permits.
     */
    fun a(): Any?
}
