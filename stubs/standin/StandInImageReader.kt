// Stand-in for the device's image reader: newImage() plays the camera delivering an image.
package standin

import cameraimpl.ImageAvailableListener
import cameraimpl.ImageReaderSource
import capture.CapturedImage

class StandInImageReader(private val listener: ImageAvailableListener) : ImageReaderSource {
    private val images = ArrayDeque<CapturedImage>()
    private var closed = false

    fun newImage(image: CapturedImage) {
        images.addLast(image)
        listener.onImageAvailable(this)
    }

    /** The newest image, dropping older ones; null when none is queued. */
    override fun acquireLatestImage(): CapturedImage? {
        check(!closed) { "Image reader is closed" }
        val latest = images.lastOrNull()
        images.clear()
        return latest
    }

    fun close() {
        closed = true
    }
}
