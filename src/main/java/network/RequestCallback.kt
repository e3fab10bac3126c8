package network

import android.os.Handler
import io.flutter.plugin.common.MethodChannel
import org.chromium.net.impl.UrlRequest
import org.chromium.net.impl.UrlResponse

/**
 * Answers [result] once, on [callbackHandler]'s thread, with the response or "network_error".
 * Redirects are followed while [followRedirects] holds and fewer than [maxRedirects] have been
 * followed; otherwise the redirect response is the answer.
 */
class RequestCallback(
    private val result: MethodChannel.Result,
    private val callbackHandler: Handler,
    private val followRedirects: Boolean,
    private val maxRedirects: Int,
) : UrlRequest.Callback {
    @JvmField var request: UrlRequest? = null
    private var redirects = 0

    override fun onRedirect(request: UrlRequest, response: UrlResponse, location: String): Boolean =
        (followRedirects && redirects < maxRedirects).also { if (it) redirects++ }

    override fun onSucceeded(request: UrlRequest, response: UrlResponse) {
        val answer =
            mapOf(
                "statusCode" to response.statusCode,
                "headers" to response.headers,
                "body" to response.body,
                "url" to response.url,
            )
        callbackHandler.post { result.success(answer) }
    }

    override fun onFailed(request: UrlRequest, error: Throwable) {
        callbackHandler.post { result.error("network_error", error.message ?: error.toString(), null) }
    }
}
