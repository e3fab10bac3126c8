package network

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.function.Supplier
import org.chromium.net.impl.CronetUrlRequestContext

/** What the network channel's requests share: where they run, where answers go, the engine. */
class NetworkBridge {
    /** Requests run here, off the main thread. */
    @JvmField val executor: ExecutorService = Executors.newCachedThreadPool()

    /** Answers are posted here, on the main thread. */
    @JvmField val callbackHandler = Handler(Looper.getMainLooper())

    private val engine by lazy { CronetUrlRequestContext() }

    /** Gives the engine, made the first time it is asked for. */
    @JvmField val engineProvider = Supplier<Any> { engine }
}
