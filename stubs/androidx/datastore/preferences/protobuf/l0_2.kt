// Stand-in for the protobuf runtime's internal check helpers.
package androidx.datastore.preferences.protobuf

object l0_2 {
    @JvmStatic
    fun h(format: String, vararg args: Any?) {
        throw IllegalStateException(String.format(format, *args))
    }

    @JvmStatic
    fun j(message: String, condition: Boolean) {
        if (!condition) throw IllegalStateException(message)
    }
}
