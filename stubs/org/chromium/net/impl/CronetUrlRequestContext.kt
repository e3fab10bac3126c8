// Stand-in for Cronet, whose engine is a native library: its engine, a request that runs over
// java.net.HttpURLConnection, the callback that the request tells of its progress, and the
// response it hands over.
package org.chromium.net.impl

import java.net.HttpURLConnection
import java.net.URL

/** The engine: opens connections that follow no redirect by themselves. */
class CronetUrlRequestContext {
    fun open(url: URL) = (url.openConnection() as HttpURLConnection).apply { instanceFollowRedirects = false }
}

/** A status, headers (values of one name joined by ", "), body and the URL that answered. */
class UrlResponse(val statusCode: Int, val headers: Map<String, String>, val body: ByteArray, val url: String)

/** A request as [builder] built it, started by [start]; it tells the builder's callback its outcome once. */
class UrlRequest(private val builder: UrlRequestBuilderImpl) {
    interface Callback {
        /** A redirect to [location] arrived as [response]; answers whether to follow it. */
        fun onRedirect(request: UrlRequest, response: UrlResponse, location: String): Boolean

        fun onSucceeded(request: UrlRequest, response: UrlResponse)

        fun onFailed(request: UrlRequest, error: Throwable)
    }

    fun start() = builder.executor.execute {
        val callback = builder.callback
        try {
            var response = fetch(builder.url)
            while (response.statusCode in 300..399) {
                val location = response.headers["Location"] ?: break
                if (!callback.onRedirect(this, response, location)) break
                response = fetch(URL(URL(response.url), location))
            }
            callback.onSucceeded(this, response)
        } catch (error: Exception) {
            callback.onFailed(this, error)
        }
    }

    private fun fetch(url: URL): UrlResponse {
        val connection = builder.engine.open(url)
        try {
            builder.method?.let { connection.requestMethod = it }
            builder.headers.forEach { (name, value) -> connection.addRequestProperty(name, value) }
            builder.uploadDataProvider?.buffer?.let { upload ->
                connection.doOutput = true
                connection.outputStream.use { it.write(ByteArray(upload.remaining()).also { upload.duplicate().get(it) }) }
            }
            val status = connection.responseCode
            val body = (if (status >= 400) connection.errorStream else connection.inputStream)?.use { it.readBytes() }
            val headers = connection.headerFields.filterKeys { it != null }.mapValues { it.value.joinToString(", ") }
            return UrlResponse(status, headers, body ?: ByteArray(0), url.toString())
        } finally {
            connection.disconnect()
        }
    }
}
