package com.huangusaki.easycopy

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Plays the Dart side's end of a method call: records each answer as the Dart side sees it. */
class Recorder : F0.m_2 {
    val answers = ArrayList<Any?>()

    override fun c(value: Any?) {
        answers.add(listOf("success", value))
    }

    override fun a(code: String, message: String?, details: Any?) {
        answers.add(listOf("error", code, message))
    }

    override fun b() {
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
    Recorder().also { activity.messenger.invokeMethod(channel, F0.d_2(method, arguments), it) }
