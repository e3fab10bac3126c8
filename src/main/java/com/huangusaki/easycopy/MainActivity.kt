package com.huangusaki.easycopy

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.result.ActivityResult
import app.channel.PluginCallHandler
import app.channel.WebViewRegistrar
import io.flutter.plugin.common.Messenger
import network.NetworkBridge
import support.DirectoryPicker

/** The app's activity: owns the messenger and sets every channel handler on it. */
class MainActivity : Activity() {
    val messenger = Messenger()
    var volumePagingEnabled = false
    lateinit var registrar: WebViewRegistrar
    private lateinit var picker: DirectoryPicker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // PluginCallHandler kinds: 8 the window, 5 the network, 6 the picker's result.
        messenger.setHandler(WINDOW_CHANNEL, PluginCallHandler(8, this))
        messenger.setHandler(NETWORK_CHANNEL, PluginCallHandler(5, NetworkBridge()))
        picker = DirectoryPicker(this)
        messenger.setHandler(DIRECTORY_CHANNEL, picker)
        registrar = WebViewRegistrar(messenger, this).apply { setUp() }
    }

    override fun onDestroy() {
        registrar.instanceManager.stop()
        super.onDestroy()
    }

    /** While volume paging is on, the volume keys page the reader instead of changing the volume. */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val volumeKey = keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
        return (volumePagingEnabled && volumeKey) || super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        PluginCallHandler(6, picker).onActivityResult(ActivityResult(resultCode, data))
    }

    companion object {
        const val WINDOW_CHANNEL = "easycopy/window"
        const val NETWORK_CHANNEL = "easycopy/network"
        const val DIRECTORY_CHANNEL = "easycopy/directory"
    }
}
