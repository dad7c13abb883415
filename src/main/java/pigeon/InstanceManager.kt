/*
 * Holds strong references by identifier. release drops one and calls back only if the identifier
 * was present, so a repeated release stays silent.
 */
package pigeon

class InstanceManager {
    /** Strong references, by identifier. */
    val instances: MutableMap<Long, Any> = HashMap()

    fun release(identifier: Long, callback: ReleaseCallback) {
        if (instances.remove(identifier) != null) {
            callback.onReleased(identifier)
        }
    }
}
