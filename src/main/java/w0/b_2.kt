package w0

/** Takes each value given. */
fun interface b_2 {
    /**
     * A fun interface, so a Kotlin lambda can stand in for it.
     */
    fun a(value: Any?)
}
