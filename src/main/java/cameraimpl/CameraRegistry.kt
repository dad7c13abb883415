/*
 * Shared shutdown state: open cameras by id, cameras still closing, and the pending deinit future
 * with its completer, read and written under lock.
 */
package cameraimpl

import concurrent.ListenableTask
import futures.FutureCompleter

class CameraRegistry {
    val lock = Any()
    val cameras: MutableMap<String, CameraHandle> = LinkedHashMap()
    val releasingCameras: MutableSet<CameraHandle> = HashSet()
    var deinitFuture: ListenableTask? = null
    var deinitCompleter: FutureCompleter? = null
}
