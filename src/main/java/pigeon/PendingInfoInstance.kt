/*
 * Holds one instance; failed replies about it are logged with the CameraInfo type name.
 */
package pigeon

class PendingInfoInstance(val instance: Any?)
