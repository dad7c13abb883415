package cameraimpl

import capture.CapturedImage

/** The device's image reader. */
interface ImageReaderSource {
    fun acquireLatestImage(): CapturedImage?
}
