package R4

import j5.e_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/** A flow block: [invoke] runs [block] on the collector, resuming the continuation given. */
class j_2(private val block: suspend e_2.() -> Unit) : Y4.p_2 {
    /**
     * Returns COROUTINE_SUSPENDED if block suspends, else its result. Arguments of other types
     * throw ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(a: Any?, b: Any?) =
        block.startCoroutineUninterceptedOrReturn(a as e_2, b as Continuation<Unit>)
}
