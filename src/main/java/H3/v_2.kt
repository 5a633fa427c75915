package H3

/** Creates an object of a type. */
interface n_2 {
    fun v(): Any?
}

/** Allocates instances without calling a constructor. */
class v_2 {
    /**
     * Unsafe's single instance is looked up through reflection once, when v_2 is built.
     */
    private val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe")
        .apply { isAccessible = true }.get(null)
    private val allocate = unsafe.javaClass.getMethod("allocateInstance", Class::class.java)

    /**
     * No constructor or field initializer runs, so every field of the result holds its default
     * value.
     */
    fun a(type: Class<*>?): Any = allocate.invoke(unsafe, type)

    companion object {
        @JvmField
        val a = v_2()
    }
}
