/*
 * Once an instance has been released locally, sends its identifier as a one-element list on the
 * removeStrongReference channel. The reply goes to a kind 0x14 handler that keeps the identifier
 * for logging failures.
 */
package pigeon

import camerax.channel.ChannelCallbackHandler

class ReleaseCallback(val handler: InstanceManagerHandler) {
    /** Asks Dart to drop its strong reference too. */
    fun onReleased(identifier: Long) {
        handler.registrar.messenger.send(
            "dev.flutter.pigeon.camera_android_camerax.PigeonInternalInstanceManager.removeStrongReference",
            listOf(identifier),
            ChannelCallbackHandler(0x14, InstanceReleaseRequest(identifier))
        )
    }
}
