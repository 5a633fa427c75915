package Y4

/** A function of two arguments. */
interface p_2 {
    /**
     * Arguments and result are untyped; implementations cast them.
     */
    fun invoke(a: Any?, b: Any?): Any?
}
