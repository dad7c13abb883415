/*
 * Owns one ListenableTask and finishes it with a value or an error. Calls made after the future is
 * done have no effect.
 */
package futures

import concurrent.ListenableTask

class FutureCompleter {
    val future = ListenableTask()

    fun set(value: Any?) {
        future.result.complete(value)
    }

    fun fail(error: Throwable) {
        future.result.completeExceptionally(error)
    }
}
