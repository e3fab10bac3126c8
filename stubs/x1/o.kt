// Stand-in for Cronet's request builder.
package x1

import java.net.URL
import java.util.concurrent.Executor
import org.chromium.net.impl.CronetUrlRequestContext
import org.chromium.net.impl.UrlRequest

/** Builds a request for [url]; a malformed URL throws here. */
class o(
    url: String,
    @JvmField val callback: UrlRequest.Callback,
    @JvmField val executor: Executor,
    @JvmField val engine: CronetUrlRequestContext,
) {
    @JvmField val url = URL(url)
    @JvmField val headers = ArrayList<Pair<String, String>>()

    /** The method. */
    @JvmField var e: String? = null

    /** The upload. */
    @JvmField var h: w1.a_2? = null

    /** The executor the upload is read on. */
    @JvmField var i: Executor? = null

    /** Adds a header. */
    fun a(name: String, value: String) {
        headers += name to value
    }

    fun b() = UrlRequest(this)
}
