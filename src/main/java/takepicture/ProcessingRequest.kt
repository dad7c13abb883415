/*
 * Pairs a request id with the tracker of the capture it serves.
 */
package takepicture

class ProcessingRequest(val requestId: Int, val tracker: CaptureTracker)
