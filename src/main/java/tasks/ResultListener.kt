/*
 * Single-method interface that receives one result of any type.
 */
package tasks

interface ResultListener {
    fun dispatchResult(result: Any?)
}
