// Stand-in for the Flutter engine's message channels (its embedding is served by no registry
// reachable here): the handler and reply interfaces the app implements, and an in-process
// messenger that plays the engine between the app and the Dart side.
package G0

/** A handler of binary messages on one channel. */
interface b_2 {
    fun c(message: Any?, reply: c_2)
}

/** The reply to a message. */
interface c_2 {
    fun n(reply: Any?)
}

/** A handler of method calls on one channel. */
interface l_2 {
    fun k(call: F0.d_2, result: F0.m_2)
}

/** Keeps one handler per channel name and delivers messages and method calls to it in process. */
class Messenger {
    private val handlers = HashMap<String, Any>()

    fun setHandler(channel: String, handler: Any?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /** Sends [message] to the message handler on [channel]; with none set, the reply is null. */
    fun send(channel: String, message: Any?, reply: c_2) {
        (handlers[channel] as? b_2)?.c(message, reply) ?: reply.n(null)
    }

    /** Calls the method handler on [channel]; with none set, the call is not implemented. */
    fun invokeMethod(channel: String, call: F0.d_2, result: F0.m_2) {
        (handlers[channel] as? l_2)?.k(call, result) ?: result.b()
    }
}
