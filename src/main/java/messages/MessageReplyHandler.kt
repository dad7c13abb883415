/*
 * Receives the reply to a sent message, whatever its type.
 */
package messages

interface MessageReplyHandler {
    fun handleReply(reply: Any?)
}
