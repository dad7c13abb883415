/*
 * Supplies a direct executor that runs each task on the caller's thread, and one shared cached
 * pool of daemon threads.
 */
package support

import java.util.concurrent.Executor
import java.util.concurrent.Executors

object CameraExecutors {
    private val tasks = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }

    fun directExecutor() = Executor { it.run() }

    fun taskExecutor(): Executor = tasks
}
