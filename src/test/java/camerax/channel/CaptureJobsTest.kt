/*
 * Tests the image-available path of ChannelCallbackHandler. Kind 7 feeds an ImageQueueReader and
 * kind 1 feeds a CaptureNode. When no image can be acquired, the capture is either queued for
 * retry or failed to the app, depending on the retries left. Each tracker gets an app executor
 * that runs inline, so callback results are in appResults before the assertions run.
 */
package camerax.channel

import capture.CaptureFailure
import capture.CapturedImage
import capture.ImageQueueReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pipeline.CaptureNode
import standin.StandInImageReader
import takepicture.CaptureTracker
import takepicture.PendingCapture
import takepicture.ProcessingRequest
import takepicture.RetryHandler
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class CaptureJobsTest {
    /**
     * Records everything the node passes to its output.
     */
    private val delivered = ArrayList<Any?>()
    private val node = CaptureNode { delivered.add(it) }
    private val appResults = ArrayList<Any?>()
    private val handler = ChannelCallbackHandler(1, node)
    private val reader = StandInImageReader(handler)

    /**
     * Builds a tracker with the given retry budget and an inline app executor, and makes it the
     * node's current request so that it is tied to the node the handler wraps.
     */
    private fun track(retries: Int): CaptureTracker {
        val tracker = CaptureTracker(PendingCapture(retries, Executor { it.run() }) { appResults.add(it) }, RetryHandler())
        node.currentRequest = ProcessingRequest(1, tracker)
        return tracker
    }

    /**
     * Returns null if the capture future succeeded, else its CaptureFailure. It is only called
     * once the future is done, since get() waits otherwise.
     */
    private fun failureOf(tracker: CaptureTracker) = try {
        tracker.captureCompleter.future.get()
        null
    } catch (e: ExecutionException) {
        e.cause as CaptureFailure
    }

    @Test
    fun imageQueueTakesEachImage() {
        val queue = ImageQueueReader()
        val image = CapturedImage()
        StandInImageReader(ChannelCallbackHandler(7, queue)).newImage(image)
        assertSame(image, queue.images.single())
        // The test expects the pending count to be back at zero after the single image.
        assertEquals(0, queue.pendingCount)
    }

    @Test
    fun acquiredImageReachesTheNodeOutput() {
        val image = CapturedImage()
        // Feeding the reader an image should reach the kind 1 handler and come out of the node
        // unchanged.
        reader.newImage(image)
        assertEquals(listOf(image), delivered)
    }

    @Test
    fun missingImageRetriesWhileRetriesLast() {
        val tracker = track(1)
        // Called with no image fed to the reader and one retry left.
        handler.onImageAvailable(reader)
        // Worked case: 1 retry becomes 0, the same PendingCapture is queued for retry, the tracker
        // is complete with failure code 2, and the app hears nothing.
        assertEquals(0, tracker.pendingCapture.remainingRetries)
        assertSame(tracker.pendingCapture, tracker.retryHandler.captures.single())
        assertTrue(tracker.isComplete)
        assertEquals(2, failureOf(tracker)!!.code)
        assertTrue(appResults.isEmpty())
    }

    @Test
    fun closedReaderFailsToTheAppWithoutRetries() {
        val tracker = track(0)
        // The test expects the closed reader's failure to show up as an IllegalStateException
        // cause.
        reader.close()
        handler.onImageAvailable(reader)
        // With no retries left, the very same failure object reaches the app callback and the
        // tracker's future, and nothing is queued.
        val failure = appResults.single() as CaptureFailure
        assertEquals("Failed to acquire latest image", failure.message)
        assertTrue(failure.cause is IllegalStateException)
        assertSame(failure, failureOf(tracker))
        assertTrue(tracker.retryHandler.captures.isEmpty())
    }

    @Test
    fun abortedTrackerIsLeftAlone() {
        val tracker = track(1)
        // An aborted tracker must leave both the future and the retry budget untouched.
        tracker.isAborted = true
        handler.onImageAvailable(reader)
        assertFalse(tracker.captureCompleter.future.isDone)
        assertEquals(1, tracker.pendingCapture.remainingRetries)
    }
}
