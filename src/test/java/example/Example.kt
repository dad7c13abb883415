package example

import adapters.FutureAdapter
import camerax.channel.ChannelCallbackHandler
import cameraimpl.CameraRegistry
import capture.CameraSystem
import capture.CapturedImage
import keyevent.KeyEventResponse
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pigeon.InstanceManagerHandler
import pigeon.ProxyApiRegistrar
import pipeline.CaptureNode
import standin.StandInCamera
import standin.StandInImageReader
import java.util.concurrent.Executor

/** Runs a few handlers as their callers do: `mvn -B test -Dtest=Example`. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        // A shutdown with two cameras, done once both have closed.
        val registry = CameraRegistry()
        val cameras = listOf(StandInCamera(), StandInCamera())
        cameras.forEachIndexed { i, camera -> registry.cameras["camera $i"] = camera }
        val system = CameraSystem(registry, { println("resources released") }, Executor { it.run() })
        val shutdown = FutureAdapter.getFuture(ChannelCallbackHandler(6, system))
        println("shutdown $shutdown: done=${shutdown.isDone}, closing ${registry.releasingCameras.size} cameras")
        cameras.forEach { it.close() }
        println("cameras closed: shutdown done=${shutdown.isDone}")

        // A capture through the image reader.
        val node = CaptureNode { println("capture: the node's output got $it") }
        StandInImageReader(ChannelCallbackHandler(1, node)).newImage(CapturedImage())

        // An instance release from Dart, over a messenger that prints what it is sent.
        val registrar = ProxyApiRegistrar { channel, message, reply ->
            println("messenger: $message to $channel")
            reply.handleReply(listOf(null))
        }
        registrar.instanceManager.instances[42L] = "preview"
        ChannelCallbackHandler(0, InstanceManagerHandler(registrar)).handleCall(listOf(42L)) {
            println("release replied $it, instances left: ${registrar.instanceManager.instances}")
        }

        // A key-event reply.
        ChannelCallbackHandler(0xa, KeyEventResponse { println("key event handled: $it") })
            .handleReply(JSONObject("""{"handled":true}"""))
    }
}
