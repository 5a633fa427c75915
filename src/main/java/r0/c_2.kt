package r0

import java.lang.reflect.Method

/** Removes [listener] from [owner] when disposed. */
class c_2(private val remove: Method, private val owner: Any, private val listener: Any) {
    fun dispose() {
        // Reflection wraps anything the remove method throws in InvocationTargetException.
        remove.invoke(owner, listener)
    }
}
