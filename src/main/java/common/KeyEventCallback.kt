/*
 * Single-method callback that receives the handled flag from a key-event reply.
 */
package common

fun interface KeyEventCallback {
    fun onKeyEventHandled(handled: Boolean)
}
