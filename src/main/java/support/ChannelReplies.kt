package support

import android.util.Log
import app.channel.ChannelError

/** Reports a failed reply on a channel to the callback that waits for it. */
object ChannelReplies {
    fun reportError(error: ChannelError, channel: String, callback: (Result<Unit>) -> Unit) {
        Log.w("ChannelReplies", "$channel: ${error.code}: ${error.message}")
        callback(Result.failure(error))
    }

    fun reportConnectionError(
        code: String,
        message: String,
        details: String?,
        channel: String,
        callback: (Result<Unit>) -> Unit,
    ) = reportError(ChannelError(code, message, details), channel, callback)
}
