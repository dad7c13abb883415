/*
 * Single-method callback that receives one UpdateEvent.
 */
package camerax.channel

fun interface UpdateReceiver {
    fun handleUpdate(event: UpdateEvent)
}
