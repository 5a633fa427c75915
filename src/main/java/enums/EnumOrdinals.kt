package enums

/** The code passes enum constants as 1-based ints; these give their ordinals and value lists. */
object EnumOrdinals {
    /**
     * ordinal(3) is 2; values(3) is [1, 2, 3].
     */
    @JvmStatic
    fun ordinal(value: Int): Int = value - 1

    @JvmStatic
    fun values(count: Int): IntArray = IntArray(count) { it + 1 }
}
