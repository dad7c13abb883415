/*
 * Logs failures to create Dart proxy instances under the PigeonProxyApiRegistrar tag, with type,
 * instance, code and message. logChannelFailure first wraps a raw code, message and details in a
 * ChannelError.
 */
package camerax.channel

import android.util.Log
import pigeon.ChannelError

object ChannelErrors {
    fun logFailure(error: ChannelError, typeName: String, instance: Any?) {
        Log.e(
            "PigeonProxyApiRegistrar",
            "Failed to create new Dart proxy instance of $typeName: $instance. ${error.errorCode}: ${error.errorMessage}"
        )
    }

    fun logChannelFailure(code: String, message: String?, details: Any?, typeName: String, instance: Any?) {
        logFailure(ChannelError(code, message, details), typeName, instance)
    }
}
