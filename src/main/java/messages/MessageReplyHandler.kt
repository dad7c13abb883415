package messages

interface MessageReplyHandler {
    fun handleReply(o: Any?)
}
