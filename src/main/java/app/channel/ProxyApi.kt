package app.channel

import android.webkit.WebView

/**
 * The native side of one class that the Dart side mirrors; [kind] tells which, as
 * PluginCallHandler.reply reads it: 0 WebView, 1 WebViewClient, 3 WebViewPoint, any other
 * X509Certificate.
 */
class ProxyApi(
    @JvmField val registrar: WebViewRegistrar,
    @JvmField val kind: Int,
) {
    private val className =
        when (kind) {
            0 -> "WebView"
            1 -> "WebViewClient"
            3 -> "WebViewPoint"
            else -> "X509Certificate"
        }

    /**
     * Files [instance] as one made on this side and announces it to the Dart side; a Dart error,
     * or no Dart handler, is reported to [callback].
     */
    fun newInstance(instance: Any, callback: (Result<Unit>) -> Unit) {
        val identifier = registrar.instanceManager.addHostCreatedInstance(instance)
        registrar.messenger.send(
            "dev.flutter.pigeon.webview_flutter_android.$className.pigeon_newInstance",
            listOf(identifier),
            PluginCallHandler(kind, CallbackHolder(callback)),
        )
    }
}

/** What the WebView default constructor makes; releasing it destroys the WebView. */
class CreatedInstance(api: ProxyApi) : WebView(api.registrar.context), Destroyable
