/*
 * Single-method callback that receives one result value of any type.
 */
package credentials

fun interface ResultCallback {
    fun onResult(result: Any?)
}
