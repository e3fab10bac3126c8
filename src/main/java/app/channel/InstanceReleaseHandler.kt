/*
 * Releases native instances held by an InstanceManager when a channel message arrives. The kind
 * fixed at construction decides whether the handler drops one identifier or empties every table.
 * Both branches answer through the reply with the same list shape: a single null for success, or
 * three entries that describe a failure. Throwables raised inside the try blocks are turned into
 * such a list and never leave onMessage.
 */
package app.channel

import android.util.Log
import io.flutter.plugin.common.BasicMessageChannel

/** Kind 0 removes a single instance by identifier; any other kind clears all instances. */
class InstanceReleaseHandler(
    @JvmField val instances: InstanceManager,
    @JvmField val kind: Int,
) : BasicMessageChannel.MessageHandler<Any?> {
    override fun onMessage(
        message: Any?,
        reply: BasicMessageChannel.Reply<Any?>,
    ) {
        // kind never changes after construction, so one handler instance always takes the same
        // branch, whatever the message holds.
        when (kind) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val args = message as List<Any?>
                // These casts run before the try block, so a message that is not a list starting
                // with a Long throws out of onMessage rather than becoming an error reply.
                val instanceId = args[0] as Long
                val wrapped: List<Any?> =
                    try {
                        // checkState runs first, so anything it throws is reported through the
                        // error list before anything is destroyed or removed.
                        instances.checkState()
                        val wrapper: Any? =
                            instances
                                .getInstance(
                                    instanceId,
                                )
                        // Only a Destroyable wrapper is destroyed; a null or plain wrapper is just
                        // dropped from the strong table.
                        if (wrapper is Destroyable) {
                            wrapper.destroy()
                        }
                        // Only the strong table loses this identifier here; the identifiers, weak
                        // instance and weak reference tables are left as they are.
                        instances.strongInstances.remove(instanceId)
                        listOf(null)
                    } catch (error: Throwable) {
                        if (error is ChannelError) {
                            listOf(
                                error.code,
                                error.message,
                                error.details,
                            )
                        } else {
                            // For example, IllegalStateException("x") becomes
                            // ["IllegalStateException", its toString, "Cause: null, Stacktrace:
                            // ..."].
                            listOf(
                                error.javaClass.simpleName,
                                error.toString(),
                                (
                                    ("Cause: " + error.cause) +
                                        ", Stacktrace: " +
                                        Log.getStackTraceString(error)
                                ),
                            )
                        }
                    }
                reply.reply(wrapped)
            }

            else -> {
                val wrapped: List<Any?> =
                    try {
                        // This branch ignores the message and empties all four tables.
                        instances.identifiers.clear()
                        instances.weakInstances.clear()
                        instances.strongInstances.clear()
                        instances.weakReferences.clear()
                        listOf(null)
                    } catch (error: Throwable) {
                        if (error is ChannelError) {
                            listOf(
                                error.code,
                                error.message,
                                error.details,
                            )
                        } else {
                            listOf(
                                error.javaClass.simpleName,
                                error.toString(),
                                (
                                    ("Cause: " + error.cause) +
                                        ", Stacktrace: " +
                                        Log.getStackTraceString(error)
                                ),
                            )
                        }
                    }
                reply.reply(wrapped)
            }
        }
    }
}
