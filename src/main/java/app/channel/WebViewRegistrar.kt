package app.channel

import android.content.Context
import io.flutter.plugin.common.Messenger

/** Holds what the WebView instance channels share and sets their handlers on [messenger]. */
class WebViewRegistrar(
    @JvmField val messenger: Messenger,
    @JvmField val context: Context,
) {
    @JvmField val instanceManager = InstanceManager()
    @JvmField val webViewApi = ProxyApi(this, 0)

    fun setUp() {
        val prefix = "dev.flutter.pigeon.webview_flutter_android."
        // Kind 4 is PluginCallHandler's create role.
        messenger.setHandler(prefix + "WebView.pigeon_defaultConstructor", PluginCallHandler(4, webViewApi))
        messenger.setHandler(prefix + "PigeonInternalInstanceManager.removeStrongReference", InstanceReleaseHandler(instanceManager, 0))
        messenger.setHandler(prefix + "PigeonInternalInstanceManager.clear", InstanceReleaseHandler(instanceManager, 1))
    }
}
