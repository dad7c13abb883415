/*
 * A shared, already finished ListenableTask whose value is null; the private constructor makes
 * EMPTY its only instance.
 */
package immediate

import concurrent.ListenableTask
import java.util.concurrent.CompletableFuture

class CompletedFuture private constructor() : ListenableTask(CompletableFuture.completedFuture(null)) {
    companion object {
        @JvmField
        val EMPTY = CompletedFuture()
    }
}
