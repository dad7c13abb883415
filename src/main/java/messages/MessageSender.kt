package messages

/** The engine's messenger, handed in by the caller. */
fun interface MessageSender {
    fun send(channel: String, message: Any?, reply: MessageReplyHandler)
}
