// Stand-in for a camera device: release() returns a future that completes when close() is called,
// as the device reports the camera closed.
package standin

import cameraimpl.CameraHandle
import concurrent.ListenableTask
import futures.FutureCompleter

class StandInCamera : CameraHandle {
    private val closed = FutureCompleter()

    override fun release(): ListenableTask = closed.future

    fun close() {
        closed.set(null)
    }
}
