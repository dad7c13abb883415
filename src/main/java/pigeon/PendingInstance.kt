/*
 * Holds one instance; failed replies about it are logged with the Camera type name.
 */
package pigeon

class PendingInstance(val instance: Any?)
