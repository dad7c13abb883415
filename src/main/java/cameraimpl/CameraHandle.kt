package cameraimpl

import concurrent.ListenableTask

/** A camera device; release() completes once the device reports the camera closed. */
interface CameraHandle {
    fun release(): ListenableTask
}
