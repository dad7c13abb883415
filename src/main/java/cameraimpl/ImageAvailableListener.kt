/*
 * Single-method callback that is handed the ImageReaderSource to read from.
 */
package cameraimpl

interface ImageAvailableListener {
    fun onImageAvailable(imageSource: ImageReaderSource)
}
