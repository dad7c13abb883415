/*
 * Collects images under a lock. Each onImageAvailable call appends the latest image if there is
 * one, and decrements pendingCount even when no image arrives.
 */
package capture

import cameraimpl.ImageReaderSource

class ImageQueueReader {
    val lock = Any()
    var pendingCount = 0
    val images = ArrayDeque<CapturedImage>()

    fun onImageAvailable(imageSource: ImageReaderSource) {
        synchronized(lock) {
            imageSource.acquireLatestImage()?.let { images.addLast(it) }
            pendingCount--
        }
    }
}
