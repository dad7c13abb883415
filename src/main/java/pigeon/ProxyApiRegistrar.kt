/*
 * Pairs the messenger with an InstanceManager that is created fresh for each registrar.
 */
package pigeon

import messages.MessageSender

class ProxyApiRegistrar(val messenger: MessageSender) {
    val instanceManager = InstanceManager()
}
