package app.channel

/** An error that crosses a channel as its code, message and details. */
class ChannelError(
    @JvmField val code: String,
    override val message: String,
    @JvmField val details: String?,
) : Throwable(message)

/** The callback that a pigeon_newInstance reply reports to. */
class CallbackHolder(
    @JvmField val callback: (Result<Unit>) -> Unit,
)
