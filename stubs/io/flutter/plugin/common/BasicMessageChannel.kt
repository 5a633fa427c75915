// Stand-in for the Flutter engine's message channel: the handler and reply types only.
package io.flutter.plugin.common

class BasicMessageChannel {
    interface MessageHandler<T> {
        fun onMessage(message: T, reply: Reply<T>)
    }

    fun interface Reply<T> {
        fun reply(reply: T)
    }
}

// Stand-in for the Flutter engine's event channel: the sink that events go to.
class EventChannel {
    fun interface EventSink {
        fun success(event: Any?)
    }
}
