/*
 * Runs the network channel's "request" method against a local HttpServer, which is started with
 * the test and stopped after each one. The /echo route shows the method, the X-Token header and
 * the body that reached the server. The /hop route counts redirects down to zero, so redirect
 * limits can be traced. The request helper reduces a success answer to status, final URL and body
 * text, and passes error answers through unchanged.
 */
package network

import com.huangusaki.easycopy.MainActivity
import com.huangusaki.easycopy.call
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkChannelTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** /echo answers "METHOD X-Token|body"; /hop/N redirects to /hop/N-1 until N is 0. */
    private val server =
        HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/echo") { exchange ->
                val text = "${exchange.requestMethod} ${exchange.requestHeaders.getFirst("X-Token")}|"
                val answer = text.toByteArray() + exchange.requestBody.readBytes()
                exchange.sendResponseHeaders(200, answer.size.toLong())
                exchange.responseBody.use { it.write(answer) }
            }
            createContext("/hop/") { exchange ->
                val left = exchange.requestURI.path.substringAfterLast('/').toInt()
                if (left > 0) exchange.responseHeaders.add("Location", "/hop/${left - 1}")
                // A length of -1 sends no body, so the 302 answers carry an empty body.
                exchange.sendResponseHeaders(if (left > 0) 302 else 200, -1)
                exchange.close()
            }
            start()
        }
    private val base = "http://127.0.0.1:${server.address.port}"

    @After
    fun stop() = server.stop(0)

    /** Sends a request as the Dart side does and waits for its one answer, the body as text. */
    private fun request(arguments: Any?): List<Any?> {
        val recorder = call(activity, MainActivity.NETWORK_CHANNEL, "request", arguments)
        val answer = recorder.await() as List<*>
        // An error answer is not a map, so it is returned as ["error", code, message].
        val reply = answer[1] as? Map<*, *> ?: return answer
        return listOf(reply["statusCode"], reply["url"], String(reply["body"] as ByteArray))
    }

    @Test
    fun getSendsTrimmedHeaders() {
        // The name and value are expected to arrive trimmed as X-Token and "abc", and the
        // blank-named header is expected to be dropped.
        val reply = request(mapOf("url" to "$base/echo", "headers" to mapOf(" X-Token " to " abc ", " " to "x")))
        assertEquals(listOf(200, "$base/echo", "GET abc|"), reply)
    }

    @Test
    fun bodyReachesTheServer() {
        val reply = request(mapOf("url" to "$base/echo", "method" to "PUT", "body" to "page 1".toByteArray()))
        // No X-Token header is sent here, so the echo prints null.
        assertEquals(listOf(200, "$base/echo", "PUT null|page 1"), reply)
    }

    @Test
    fun redirectsAreFollowedUpToTheLimitOnlyWhenAsked() {
        // Trace with maxRedirects 2: /hop/3 redirects and is followed (count 1), /hop/2 is
        // followed (count 2), then at /hop/1 the check 2 < 2 fails, so that 302 is the answer.
        assertEquals(listOf(302, "$base/hop/1", ""), request(mapOf("url" to "$base/hop/3", "maxRedirects" to 2)))
        assertEquals(listOf(302, "$base/hop/3", ""), request(mapOf("url" to "$base/hop/3", "followRedirects" to false)))
    }

    @Test
    fun missingArgumentsAndBlankUrlAreBadArgs() {
        assertEquals(listOf("error", "bad_args", "Missing request arguments."), request(null))
        assertEquals(listOf("error", "bad_args", "Missing request URL."), request(mapOf("url" to " ")))
    }

    @Test
    fun refusedConnectionAndMalformedUrlAreNetworkErrors() {
        // The socket is bound and closed at once, leaving a port with no listener.
        val closedPort = ServerSocket(0).use { it.localPort }
        assertEquals("network_error", request(mapOf("url" to "http://127.0.0.1:$closedPort/"))[1])
        // Building a URL from "not a url" throws, and the test expects that to be reported as
        // network_error too.
        assertEquals("network_error", request(mapOf("url" to "not a url"))[1])
    }
}
