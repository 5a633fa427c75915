package k5

import kotlin.coroutines.CoroutineContext

/** Marks a null state. */
object k_2 {
    @JvmField
    val a = Any()
}

/** Passes each emitted value on to the collector [a] until released. */
class m_2(collector: j5.e_2, context: CoroutineContext) : j5.e_2 {
    @JvmField
    var a: j5.e_2? = collector

    /**
     * After releaseIntercepted, emit throws IllegalStateException.
     */
    override suspend fun emit(value: Any?) = checkNotNull(a) { "The collector was released" }.emit(value)

    fun releaseIntercepted() {
        a = null
    }
}
