package app.channel

import java.lang.ref.WeakReference
import java.util.WeakHashMap

/** An instance that frees its native side when the Dart side releases it. */
interface Destroyable {
    fun destroy()
}

/** Keeps the native instances that the Dart side names by identifier. */
class InstanceManager {
    @JvmField val identifiers = WeakHashMap<Any, Long>()
    @JvmField val weakInstances = HashMap<Long, WeakReference<Any>>()
    @JvmField val strongInstances = HashMap<Long, Any>()
    @JvmField val weakReferences = HashMap<WeakReference<Any>, Long>()
    private var stopped = false

    /** Identifiers of host-created instances start here, above those the Dart side picks. */
    private var nextIdentifier = 65536L

    /** Files [instance] under [identifier]; an identifier in use is refused. */
    fun addInstance(instance: Any, identifier: Long) {
        require(!weakInstances.containsKey(identifier)) { "Identifier $identifier is already in use." }
        val reference = WeakReference(instance)
        identifiers[instance] = identifier
        weakInstances[identifier] = reference
        strongInstances[identifier] = instance
        weakReferences[reference] = identifier
    }

    /** Files an instance made on this side under a fresh identifier, and returns it. */
    fun addHostCreatedInstance(instance: Any): Long {
        while (weakInstances.containsKey(nextIdentifier)) nextIdentifier++
        return nextIdentifier.also { addInstance(instance, it) }
    }

    fun getInstance(identifier: Long): Any? = weakInstances[identifier]?.get()

    fun stop() {
        stopped = true
    }

    fun checkState() {
        if (stopped) throw ChannelError("instance-manager-stopped", "The instance manager has been stopped.", null)
    }
}
