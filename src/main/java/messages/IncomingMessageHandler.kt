/*
 * Handles one incoming message and answers it through the ReplySender it is given.
 */
package messages

import replies.ReplySender

interface IncomingMessageHandler {
    fun handleCall(message: Any?, reply: ReplySender)
}
