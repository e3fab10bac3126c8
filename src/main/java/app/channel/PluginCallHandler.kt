/*
 * One class serves five callback interfaces, and kind and target decide how each one behaves.
 * onActivityResult completes a DirectoryPicker's pending directory pick. run tests a view against
 * an array of classes. onMessage registers a new instance in a ProxyApi's instance manager.
 * onMethodCall handles either screen and volume settings on MainActivity or HTTP requests sent
 * through Cronet for a NetworkBridge. reply reads the answer to a pigeon_newInstance call and
 * forwards any error to a CallbackHolder's callback. Each method casts target to the type it
 * needs, so the target has to match the interface that will call it.
 */
package app.channel

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.huangusaki.easycopy.MainActivity
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.util.ViewUtils
import java.nio.ByteBuffer
import network.NetworkBridge
import network.RequestCallback
import org.chromium.net.impl.ByteBufferUploadProvider
import org.chromium.net.impl.CronetUrlRequestContext
import org.chromium.net.impl.UrlRequestBuilderImpl
import support.ChannelReplies
import support.DirectoryPicker

/**
 * Handler shared by several channels and callbacks; [kind] selects what [target] is
 * and which behaviour applies.
 */
class PluginCallHandler(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
) : BasicMessageChannel.Reply<Any?>,
    BasicMessageChannel.MessageHandler<Any?>,
    ViewUtils.ViewVisitor,
    ActivityResultCallback<ActivityResult>,
    MethodChannel.MethodCallHandler {
    /**
     * pendingResult is cleared before any answer is sent. A repeated result then finds null and
     * returns, so the caller is answered at most once. A code other than RESULT_OK, or a missing
     * data URI, is answered with null rather than an error.
     */
    override fun onActivityResult(result: ActivityResult) {
        // Any target other than a DirectoryPicker throws ClassCastException here.
        val plugin = target as DirectoryPicker
        val pending = plugin.pendingResult ?: return
        plugin.pendingResult = null
        if (result.resultCode != Activity.RESULT_OK) {
            pending.success(null)
            return
        }
        // result.data is the returned Intent, and its data is the chosen tree URI.
        val treeUri = result.data?.data
        if (treeUri == null) {
            pending.success(null)
            return
        }
        runCatching {
            // Only the read and write grant bits are kept. A result granting only READ persists
            // only READ. A result granting neither persists both.
            val flags =
                result.data!!.flags and
                    (
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    )
            // Without granted flags in the result, ask for read and write access.
            val takeFlags =
                flags.takeIf { it != 0 }
                    ?: (
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    )
            // If taking the persistable permission throws, runCatching catches it and the caller
            // gets a pick_directory_failed error.
            plugin.activity.contentResolver
                .takePersistableUriPermission(treeUri, takeFlags)
            // getDisplayName also runs inside runCatching, so a throw from it becomes the same
            // error answer.
            pending.success(
                mapOf(
                    "treeUri" to treeUri.toString(),
                    "displayName" to plugin.getDisplayName(treeUri),
                ),
            )
        }.onFailure { error ->
            pending.error(
                "pick_directory_failed",
                error.message ?: "Failed to open directory picker.",
                null,
            )
        }
    }

    /**
     * Returns true when the view is an instance of any class in the target array; an empty array
     * always yields false.
     */
    override fun run(view: View): Boolean {
        @Suppress("UNCHECKED_CAST")
        val classes = target as Array<Class<View>>
        return classes.any { wantedClass -> wantedClass.isInstance(view) }
    }

    /**
     * Replies with a List whose size tells the outcome, the same shape that reply() reads. Success
     * is [null]. A ChannelError becomes [code, message, details]. Any other throwable becomes
     * [class name, toString, cause and stack trace].
     */
    override fun onMessage(
        message: Any?,
        reply: BasicMessageChannel.Reply<Any?>,
    ) {
        val api = target as ProxyApi
        @Suppress("UNCHECKED_CAST")
        val identifier = (message as List<Any?>)[0] as Long
        val wrapped: List<Any?> =
            try {
                // The new CreatedInstance is stored under the identifier that came in the message.
                // Anything addInstance throws is turned into the error list below.
                api.registrar.instanceManager.addInstance(CreatedInstance(api), identifier)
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

    /**
     * Kind 8 treats the target as MainActivity; every other kind treats it as a NetworkBridge.
     * Unrecognised method names go to result.notImplemented().
     */
    override fun onMethodCall(
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        // Kind 8 alone selects the activity settings; every other kind is handled as network
        // requests.
        when (kind) {
            8 -> {
                val activity = target as MainActivity
                when (call.method) {
                    "setKeepScreenOn" -> {
                        // Null or non-Boolean arguments count as false, so the keep-screen-on flag
                        // is cleared.
                        val enabled = call.arguments as? Boolean ?: false
                        if (enabled) {
                            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                        } else {
                            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                        }
                        result.success(null)
                    }

                    "setVolumePagingEnabled" -> {
                        // Here too, null or non-Boolean arguments turn volume paging off.
                        activity.volumePagingEnabled = call.arguments as? Boolean ?: false
                        result.success(null)
                    }

                    else -> result.notImplemented()
                }
            }

            else -> {
                val bridge = target as NetworkBridge
                when (call.method) {
                    "request" -> {
                        // The same executor runs the request callbacks and, when a body exists,
                        // the upload provider.
                        val executor = bridge.executor
                        @Suppress("UNCHECKED_CAST")
                        val args = call.arguments as? Map<String?, Any?>
                        if (args == null) {
                            result.error(
                                "bad_args",
                                "Missing request arguments.",
                                null,
                            )
                        } else {
                            val url = args["url"] as? String
                            // A null, empty or whitespace-only URL is rejected before any request
                            // exists.
                            if (url.isNullOrBlank()) {
                                result.error(
                                    "bad_args",
                                    "Missing request URL.",
                                    null,
                                )
                            } else {
                                // An absent or blank method stays null: the builder sends GET,
                                // or POST with an upload.
                                val method =
                                    (args["method"] as? String)?.takeIf {
                                        it.isNotBlank()
                                    }
                                // Names and values pass through toString and are trimmed. An entry
                                // whose name ends up empty is dropped, but an empty value is kept.
                                // For example, {" Accept ": 5, null: "x"} becomes {"Accept": "5"}.
                                // If two names match after trimming, toMap keeps the last one.
                                val headers =
                                    (args["headers"] as? Map<*, *>)?.let { headerMap ->
                                        headerMap.entries
                                            .mapNotNull { (name, value) ->
                                                val headerName =
                                                    name
                                                        ?.toString()
                                                        ?.trim()
                                                        .orEmpty()
                                                val headerValue =
                                                    value
                                                        ?.toString()
                                                        ?.trim()
                                                        .orEmpty()
                                                headerName
                                                    .takeIf { it.isNotEmpty() }
                                                    ?.to(headerValue)
                                            }
                                            .toMap()
                                    }
                                        ?: emptyMap()
                                // A missing or non-ByteArray body becomes empty, which means no
                                // upload is attached.
                                val body = args["body"] as? ByteArray ?: ByteArray(0)
                                val followRedirects = args["followRedirects"] as? Boolean ?: true
                                // Negative values are clamped to 0 and fractions are truncated: -3
                                // gives 0 and 2.7 gives 2. A missing or non-numeric value gives 5.
                                val maxRedirects =
                                    (args["maxRedirects"] as? Number)?.toInt()?.coerceAtLeast(0)
                                        ?: 5
                                // The callback holds result and answers it later, so the success
                                // path here never calls result itself.
                                val callback =
                                    RequestCallback(
                                        result,
                                        bridge.callbackHandler,
                                        followRedirects,
                                        maxRedirects,
                                    )
                                try {
                                    // Only throws raised while getting the engine or building and
                                    // starting the request reach the catch below. They are
                                    // answered as network_error, using the message or else
                                    // toString.
                                    val context = bridge.engineProvider.get() as CronetUrlRequestContext
                                    val builder = UrlRequestBuilderImpl(url, callback, executor, context)
                                    builder.method = method
                                    // Content-Length entries are dropped whatever their case or
                                    // value; every other header is added as given.
                                    headers.forEach { (headerName, headerValue) ->
                                        if (!headerName.equals(
                                                "content-length",
                                                ignoreCase = true,
                                            )
                                        ) {
                                            builder.addHeader(headerName, headerValue)
                                        }
                                    }
                                    // With an empty body, no upload provider is set and the method
                                    // stays as the caller gave it, or null.
                                    if (body.isNotEmpty()) {
                                        val uploadProvider =
                                            ByteBufferUploadProvider(
                                                ByteBuffer.wrap(body, 0, body.size).slice(),
                                            )
                                        // An upload without a method is sent as POST.
                                        if (builder.method == null) {
                                            builder.method = "POST"
                                        }
                                        builder.uploadDataProvider = uploadProvider
                                        builder.uploadDataProviderExecutor = executor
                                    }
                                    // callback.request is assigned before start() runs, so the
                                    // callback already holds the request when it begins.
                                    builder.build().also { callback.request = it }.start()
                                } catch (error: Throwable) {
                                    result.error(
                                        "network_error",
                                        error.message ?: error.toString(),
                                        null,
                                    )
                                }
                            }
                        }
                    }

                    else -> result.notImplemented()
                }
            }
        }
    }

    /**
     * Any reply that is not a List is treated as a failure to reach the channel, not as a returned
     * error.
     */
    override fun reply(reply: Any?) {
        val success = reply is List<*>
        val callback = (target as CallbackHolder).callback
        val channel: String
        val channelName: String
        // Only kinds 0, 1 and 3 have their own names; any other kind, including 2, is reported as
        // X509Certificate.
        when (kind) {
            0 -> {
                channel = "WebView"
                channelName =
                    "dev.flutter.pigeon.webview_flutter_android.WebView.pigeon_newInstance"
            }

            1 -> {
                channel = "WebViewClient"
                channelName =
                    "dev.flutter.pigeon.webview_flutter_android.WebViewClient.pigeon_newInstance"
            }

            3 -> {
                channel = "WebViewPoint"
                channelName =
                    "dev.flutter.pigeon.webview_flutter_android.WebViewPoint.pigeon_newInstance"
            }

            else -> {
                channel = "X509Certificate"
                channelName =
                    "dev.flutter.pigeon.webview_flutter_android.X509Certificate.pigeon_newInstance"
            }
        }
        when {
            success -> {
                // A reply with more than one element carries an error.
                if ((reply as List<*>).size > 1) {
                    ChannelReplies.reportError(
                        ChannelError(
                            reply[0] as String,
                            reply[1] as String,
                            reply[2] as String?,
                        ),
                        channel,
                        callback,
                    )
                }
            }

            else -> {
                // The connection error is reported with empty details, and the message names the
                // channel that could not be reached.
                ChannelReplies.reportConnectionError(
                    "channel-error",
                    "Unable to establish connection on channel: '" +
                        channelName +
                        "'.",
                    "",
                    channel,
                    callback,
                )
            }
        }
    }
}
