/*
 * Single-method callback that sends one reply value back to the caller.
 */
package replies

fun interface ReplySender {
    fun send(reply: Any?)
}
