package X0

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import kotlin.reflect.KClass

/** Consumer proxy handler: hands each accepted value, as [a]'s type, to [b]. */
class n_2(private val a: KClass<*>, private val b: w0.b_2) : InvocationHandler {
    /**
     * equals and hashCode go by identity. Any other method answers the handler's own toString.
     * accept of a value of another type throws ClassCastException.
     */
    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? = when (method.name) {
        "accept" -> b.a(a.java.cast(args!![0]))
        "equals" -> proxy === args!![0]
        "hashCode" -> System.identityHashCode(proxy)
        else -> toString()
    }
}
