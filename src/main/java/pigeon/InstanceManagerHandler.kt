/*
 * Holds the ProxyApiRegistrar that instance-release calls act on.
 */
package pigeon

class InstanceManagerHandler(val registrar: ProxyApiRegistrar)
