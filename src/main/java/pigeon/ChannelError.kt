/*
 * Throwable that carries a channel error code, an optional message and details.
 */
package pigeon

class ChannelError(val errorCode: String, val errorMessage: String?, val errorDetails: Any?) : Throwable(errorMessage)
