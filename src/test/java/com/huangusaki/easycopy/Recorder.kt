package com.huangusaki.easycopy

import android.os.Looper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Shadows.shadowOf

/** Plays the Dart side's end of a method call: records each answer as the Dart side sees it. */
class Recorder : MethodChannel.Result {
    val answers = ArrayList<Any?>()

    override fun success(result: Any?) {
        answers.add(listOf("success", result))
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        answers.add(listOf("error", errorCode, errorMessage))
    }

    override fun notImplemented() {
        answers.add("notImplemented")
    }

    /** Runs the main looper until the first answer arrives, and returns it. */
    fun await(): Any? {
        val deadline = System.currentTimeMillis() + 10_000
        while (answers.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return answers.firstOrNull()
    }
}

/** Calls [method] on [channel] of [activity]'s messenger, as the Dart side does. */
fun call(activity: MainActivity, channel: String, method: String, arguments: Any?) =
    Recorder().also { activity.messenger.invokeMethod(channel, MethodCall(method, arguments), it) }
