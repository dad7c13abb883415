/*
 * Per-capture state: the pending capture, the retry handler, an abort flag, a completion flag set
 * only through markComplete, and the capture's own completer.
 */
package takepicture

import futures.FutureCompleter

class CaptureTracker(val pendingCapture: PendingCapture, val retryHandler: RetryHandler) {
    var isAborted = false
    var isComplete = false
        private set

    /** Completes the capture's own future. */
    val captureCompleter = FutureCompleter()

    fun markComplete() {
        isComplete = true
    }
}
