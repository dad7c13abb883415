package takepicture

class RetryHandler {
    /** The captures to take, next first. */
    val captures = ArrayDeque<PendingCapture>()

    fun retry(capture: PendingCapture) {
        captures.addFirst(capture)
    }
}
