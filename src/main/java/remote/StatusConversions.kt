/*
 * Turns an RPC status into a store exception by using the status code as an index into ErrorCode's
 * declaration order; with no description, the message is the code's name.
 */
package remote

import core.ErrorCode
import core.StoreException
import rpc.Status

object StatusConversions {
    // A code outside the known ones maps to UNKNOWN.
    @JvmStatic
    fun toException(status: Status): StoreException {
        val code = ErrorCode.values().getOrElse(status.code) { ErrorCode.UNKNOWN }
        return StoreException(status.description ?: code.name, code)
    }
}

interface ValueConsumer {
    fun onStringValue(value: Any?)
}

interface ValueFunction {
    fun apply(o: Any?): Any?
}
