/*
 * Empty class with no members; ImageQueueReader and CaptureNode pass its instances through.
 */
package capture

class CapturedImage
