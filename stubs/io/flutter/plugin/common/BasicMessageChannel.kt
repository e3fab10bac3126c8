// Stand-in for the Flutter engine's message channels (its embedding is served by no registry
// reachable here): the handler and reply of a message channel, and an in-process messenger that
// plays the engine between the app and the Dart side.
package io.flutter.plugin.common

class BasicMessageChannel {
    fun interface MessageHandler<T> {
        fun onMessage(message: T, reply: Reply<T>)
    }

    fun interface Reply<T> {
        fun reply(reply: T)
    }
}

/** Keeps one handler per channel name and delivers messages and method calls to it in process. */
class Messenger {
    private val handlers = HashMap<String, Any>()

    fun setHandler(channel: String, handler: Any?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /** Sends [message] to the message handler on [channel]; with none set, the reply is null. */
    @Suppress("UNCHECKED_CAST")
    fun send(channel: String, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        (handlers[channel] as? BasicMessageChannel.MessageHandler<Any?>)?.onMessage(message, reply) ?: reply.reply(null)
    }

    /** Calls the method handler on [channel]; with none set, the call is not implemented. */
    fun invokeMethod(channel: String, call: MethodCall, result: MethodChannel.Result) {
        (handlers[channel] as? MethodChannel.MethodCallHandler)?.onMethodCall(call, result) ?: result.notImplemented()
    }
}
