/*
 * Tests futures obtained through FutureAdapter for several handler kinds. Kind 4 completes with a
 * CompletionListener, kind 6 shuts a camera system down once every camera has closed, and kinds 1
 * and 2 run a t_2's fetch on another thread, passing on its value or its error.
 */
package camerax.channel

import adapters.FutureAdapter
import android.support.v4.media.session.t_2
import cameraimpl.CameraRegistry
import capture.CameraSystem
import common.CompletionListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInCamera
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FutureJobsTest {
    @Test
    fun requestCompletesWhenListenerDoes() {
        val listener = CompletionListener()
        // The future stays open until the listener's onComplete; its description names
        // RequestCompleteListener and the listener.
        val future = FutureAdapter.getFuture(ChannelCallbackHandler(4, listener))
        assertFalse(future.isDone)
        listener.onComplete()
        assertTrue(future.isDone)
        assertTrue(future.toString().contains("RequestCompleteListener[$listener]"))
    }

    @Test
    fun shutdownWaitsForEveryCameraOnTheCameraExecutor() {
        val registry = CameraRegistry()
        val cameras = listOf(StandInCamera(), StandInCamera())
        cameras.forEachIndexed { i, camera -> registry.cameras["$i"] = camera }
        val queued = ArrayList<Runnable>()
        var resourcesReleased = 0
        // The camera executor only queues runnables, so the test decides when the last step of the
        // shutdown runs.
        val system = CameraSystem(registry, { resourcesReleased++ }, Executor { queued.add(it) })

        // The first shutdown releases resources once, empties cameras into releasingCameras and
        // leaves a deinit future open.
        val first = FutureAdapter.getFuture(ChannelCallbackHandler(6, system))
        val deinit = registry.deinitFuture
        assertEquals(1, resourcesReleased)
        assertTrue(registry.cameras.isEmpty())
        assertEquals(cameras.toSet(), registry.releasingCameras)
        // A second shutdown while the cameras close waits on the same deinit future.
        val second = FutureAdapter.getFuture(ChannelCallbackHandler(6, system))
        assertSame(deinit, registry.deinitFuture)

        // Only the second close completes deinit, after which deinitFuture is cleared.
        cameras[0].close()
        assertFalse(deinit!!.isDone)
        cameras[1].close()
        assertTrue(deinit.isDone)
        assertEquals(null, registry.deinitFuture)
        // Both callers' futures wait until the two runnables queued on the camera executor have
        // run.
        assertFalse(first.isDone)
        assertEquals(2, queued.size)
        queued.forEach { it.run() }
        assertTrue(first.isDone && second.isDone)
    }

    @Test
    fun shutdownWithNoCamerasCompletesAtOnce() {
        val system = CameraSystem(CameraRegistry(), {}, Executor { it.run() })
        // With no cameras and an inline executor, the shutdown future is done by the time
        // getFuture returns.
        assertTrue(FutureAdapter.getFuture(ChannelCallbackHandler(6, system)).isDone)
    }

    @Test
    fun fetchTaskRunsOnTheTaskExecutor() {
        val caller = Thread.currentThread()
        val task = t_2(Callable { Thread.currentThread() })
        val future = FutureAdapter.getFuture(ChannelCallbackHandler(1, task))
        // The value is the thread that ran the fetch, which must not be the test thread.
        assertNotEquals(caller, future.get(5, TimeUnit.SECONDS))
        // The description is the task's string, then a space and "[fetch@" with digits, closed by
        // ListenableTask's own bracket.
        assertTrue(future.toString().matches(Regex(".*\\Q$task\\E \\[fetch@\\d+]].*")))
    }

    @Test
    fun fetchTaskFailureFailsTheFuture() {
        val error = IllegalArgumentException("no value")
        val future = FutureAdapter.getFuture(ChannelCallbackHandler(2, t_2(Callable { throw error })))
        try {
            future.get(5, TimeUnit.SECONDS)
            throw AssertionError("expected a failure")
        } catch (e: ExecutionException) {
            // The exact thrown error comes back as the cause of the ExecutionException, with no
            // further wrapping.
            assertSame(error, e.cause)
        }
    }
}
