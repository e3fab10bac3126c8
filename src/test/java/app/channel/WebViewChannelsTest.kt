/*
 * Drives the WebView instance channels through the activity's in-process messenger the way the
 * Dart side does, then inspects the registrar's instance manager directly. Replies are lists:
 * [null] means success, and [code, message, details] means an error. Each test builds a fresh
 * activity, so the manager starts empty and identifier 1 is free. The last test installs its own
 * handler on the pigeon_newInstance channel to stand in for Dart, so it can check how replies from
 * the Dart side reach the host callback.
 */
package app.channel

import android.webkit.WebView
import com.huangusaki.easycopy.MainActivity
import io.flutter.plugin.common.BasicMessageChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

private const val PREFIX = "dev.flutter.pigeon.webview_flutter_android."
private const val CREATE = "WebView.pigeon_defaultConstructor"
private const val RELEASE = "PigeonInternalInstanceManager.removeStrongReference"

@RunWith(RobolectricTestRunner::class)
class WebViewChannelsTest {
    /**
     * setup() runs onCreate, so every channel handler is set before the first send; the controller
     * is kept so that a test can destroy the activity later.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    private val manager = activity.registrar.instanceManager

    /** Sends [message] on [channel] as the Dart side does and returns the reply. */
    private fun send(channel: String, message: Any?): Any? {
        // Messenger.send calls the handler inline, so a synchronous reply overwrites this sentinel
        // before the return; if no reply arrives, the string fails the assertion.
        var answer: Any? = "no reply"
        activity.messenger.send(PREFIX + channel, message) { answer = it }
        return answer
    }

    @Test
    fun createdWebViewIsDestroyedOnRelease() {
        assertEquals(listOf(null), send(CREATE, listOf(1L)))
        val webView = manager.getInstance(1L) as WebView
        assertEquals(listOf(null), send(RELEASE, listOf(1L)))
        assertTrue(shadowOf(webView).wasDestroyCalled())
        assertEquals(null, manager.strongInstances[1L])
        // Release is only expected to drop the strong reference, so weakInstances still holds 1
        // and addInstance's require refuses the identifier.
        assertEquals("IllegalArgumentException", (send(CREATE, listOf(1L)) as List<*>)[0])
    }

    @Test
    fun releaseAfterTheActivityIsDestroyedIsAnError() {
        send(CREATE, listOf(1L))
        // onDestroy stops the manager, so checkState is expected to throw the ChannelError that
        // the next line spells out.
        controller.destroy()
        val stopped = listOf("instance-manager-stopped", "The instance manager has been stopped.", null)
        assertEquals(stopped, send(RELEASE, listOf(1L)))
        // The failed release must leave the strong reference in place.
        assertTrue(manager.strongInstances.containsKey(1L))
    }

    @Test
    fun clearEmptiesEveryMap() {
        send(CREATE, listOf(1L))
        assertEquals(listOf(null), send("PigeonInternalInstanceManager.clear", null))
        val maps = listOf(manager.identifiers, manager.weakInstances, manager.strongInstances, manager.weakReferences)
        assertTrue(maps.all { it.isEmpty() })
    }

    @Test
    fun announcedInstanceReportsTheDartOutcome() {
        val outcomes = ArrayList<Result<Unit>>()
        var dartReply = listOf<Any?>(null)
        var announced: Any? = null
        val channel = PREFIX + "WebView.pigeon_newInstance"
        activity.messenger.setHandler(channel, BasicMessageChannel.MessageHandler<Any?> { message, reply ->
            announced = message
            reply.reply(dartReply)
        })
        val instance = Any()
        activity.registrar.webViewApi.newInstance(instance) { outcomes += it }
        // The announced message is a one-element list holding the host-made identifier, which
        // starts at 65536.
        assertSame(instance, manager.getInstance((announced as List<*>).single() as Long))
        // A [null] reply from Dart is expected to leave the callback uncalled.
        assertEquals(0, outcomes.size)

        dartReply = listOf("bad-state", "Dart failed", null)
        activity.registrar.webViewApi.newInstance(Any()) { outcomes += it }
        // With no handler on the channel, Messenger.send replies null, which is expected to
        // surface as "channel-error".
        activity.messenger.setHandler(channel, null)
        activity.registrar.webViewApi.newInstance(Any()) { outcomes += it }
        val codes = outcomes.map { (it.exceptionOrNull() as ChannelError).code }
        assertEquals(listOf("bad-state", "channel-error"), codes)
    }
}
