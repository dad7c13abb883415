/*
 * Interface with one method that takes a value of any type, null included.
 */
package callbacks

interface ValueObserver {
    fun verifyNonNull(value: Any?)
}
