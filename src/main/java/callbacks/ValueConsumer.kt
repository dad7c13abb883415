/*
 * Single-method callback that receives one value of any type, null included.
 */
package callbacks

fun interface ValueConsumer {
    fun accept(value: Any?)
}
