package concurrent

import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.concurrent.Future

/** The project's future, completed through its FutureCompleter. */
open class ListenableTask(val result: CompletableFuture<Any?> = CompletableFuture()) : Future<Any?> by result {
    var description: Any? = null

    /** Runs listener on executor once the future is done, at once if it already is. */
    fun addListener(listener: Runnable, executor: Executor) {
        result.whenComplete { _, _ -> executor.execute(listener) }
    }

    override fun toString() = "ListenableTask[$description]"
}
