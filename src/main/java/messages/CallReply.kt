/*
 * Answers message-channel calls. CallReply runs the operation, inserts its result at index 0 of
 * the supplied list and sends that list. If the operation throws, it sends a three-element list
 * instead: the exception's simple class name, its message and null. The subclasses add nothing but
 * a distinct type.
 */
package messages

import io.flutter.plugin.common.BasicMessageChannel

class ApiSetup

class AppDescriptor(@JvmField val appName: String)

class ChannelOptions

/** Answers a channel call with a list holding the result, or with the error's details. */
open class CallReply(private val wrapped: ArrayList<Any?>, private val reply: BasicMessageChannel.Reply<Any?>) {
    fun complete(operation: () -> Any?) {
        try {
            // The list is changed only after the operation returns, so a throwing operation leaves
            // it untouched.
            wrapped.add(0, operation())
            reply.reply(wrapped)
        } catch (e: Exception) {
            reply.reply(arrayListOf(e.javaClass.simpleName, e.message, null))
        }
    }
}

class ListCallReply(wrapped: ArrayList<Any?>, reply: BasicMessageChannel.Reply<Any?>) : CallReply(wrapped, reply)

class StringCallReply(wrapped: ArrayList<Any?>, reply: BasicMessageChannel.Reply<Any?>) : CallReply(wrapped, reply)

class ModeCallReply(wrapped: ArrayList<Any?>, reply: BasicMessageChannel.Reply<Any?>) : CallReply(wrapped, reply)

class AppCallReply(wrapped: ArrayList<Any?>, reply: BasicMessageChannel.Reply<Any?>) : CallReply(wrapped, reply)
