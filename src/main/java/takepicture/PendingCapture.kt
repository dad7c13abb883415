/*
 * Capture state: retries left, plus the executor and callback that deliver results to the app.
 */
package takepicture

import callbacks.ValueConsumer
import java.util.concurrent.Executor

class PendingCapture(var remainingRetries: Int, val appExecutor: Executor, val appCallback: ValueConsumer)
