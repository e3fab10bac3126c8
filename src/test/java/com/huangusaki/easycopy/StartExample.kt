/*
 * Launches MainActivity as a manual run rather than a check: it calls setKeepScreenOn and a
 * network request and prints both answers. It blocks in Recorder.await for up to ten seconds each.
 */
package com.huangusaki.easycopy

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Launches MainActivity, plays the Dart side on the window and network channels, prints the replies. */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("window: " + call(activity, MainActivity.WINDOW_CHANNEL, "setKeepScreenOn", true).await())
        // Pass -Durl to aim the request elsewhere.
        val url = System.getProperty("url", "http://localhost:8000/")
        val reply = call(activity, MainActivity.NETWORK_CHANNEL, "request", mapOf("url" to url)).await() as List<*>
        // On an error, reply[1] is the code string, so body prints null.
        val body = ((reply[1] as? Map<*, *>)?.get("body") as? ByteArray)?.let { String(it) }
        println("network: $reply\nbody: $body")
    }
}
