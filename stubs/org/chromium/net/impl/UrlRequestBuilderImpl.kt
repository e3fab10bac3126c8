// Stand-in for Cronet's request builder and its upload of a byte buffer.
package org.chromium.net.impl

import java.net.URL
import java.nio.ByteBuffer
import java.util.concurrent.Executor

/** Builds a request for [url]; a malformed URL throws here. */
class UrlRequestBuilderImpl(
    url: String,
    @JvmField val callback: UrlRequest.Callback,
    @JvmField val executor: Executor,
    @JvmField val engine: CronetUrlRequestContext,
) {
    @JvmField val url = URL(url)
    @JvmField val headers = ArrayList<Pair<String, String>>()
    @JvmField var method: String? = null
    @JvmField var uploadDataProvider: ByteBufferUploadProvider? = null
    @JvmField var uploadDataProviderExecutor: Executor? = null

    fun addHeader(name: String, value: String) {
        headers += name to value
    }

    fun build() = UrlRequest(this)
}

/** An upload of the bytes left in [buffer]. */
class ByteBufferUploadProvider(@JvmField val buffer: ByteBuffer)
