/*
 * Holds the identifier of a released instance; reply failures are logged with it.
 */
package pigeon

class InstanceReleaseRequest(val identifier: Long)
