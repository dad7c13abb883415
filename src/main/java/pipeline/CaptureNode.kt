/*
 * Forwards each acquired image unchanged to its output consumer, and keeps the current
 * ProcessingRequest that the capture tracker is reached through.
 */
package pipeline

import callbacks.ValueConsumer
import capture.CapturedImage
import takepicture.ProcessingRequest

class CaptureNode(val output: ValueConsumer) {
    var currentRequest: ProcessingRequest? = null

    fun onImageAcquired(image: CapturedImage) {
        output.accept(image)
    }
}
