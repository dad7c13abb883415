/*
 * Tests ChannelCallbackHandler's channel work. An instance release from Dart drops the local
 * reference, tells Dart over removeStrongReference and replies to the call. Key-event replies
 * report the handled flag. Failed Dart replies are logged under PigeonProxyApiRegistrar, and
 * Robolectric's ShadowLog collects those logs for the assertions.
 */
package camerax.channel

import keyevent.KeyEventResponse
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import pigeon.ChannelError
import pigeon.InstanceManagerHandler
import pigeon.InstanceReleaseRequest
import pigeon.PendingInfoInstance
import pigeon.PendingInstance
import pigeon.ProxyApiRegistrar

@RunWith(RobolectricTestRunner::class)
class ChannelJobsTest {
    /**
     * Messages logged under one tag, read back through ShadowLog.
     */
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    /**
     * Runs a release of identifier 5 through a kind 0 handler, with a messenger that forwards to
     * send. The reply must arrive before handleCall returns, or replied!! throws.
     */
    private fun release(send: (String, Any?, ChannelCallbackHandler) -> Unit): Pair<ProxyApiRegistrar, List<Any?>> {
        // Each reply handler is cast to ChannelCallbackHandler, which is what ReleaseCallback
        // passes.
        val registrar = ProxyApiRegistrar { channel, message, reply -> send(channel, message, reply as ChannelCallbackHandler) }
        registrar.instanceManager.instances[5L] = "camera"
        var replied: List<Any?>? = null
        ChannelCallbackHandler(0, InstanceManagerHandler(registrar)).handleCall(listOf(5L)) { replied = it as List<Any?> }
        return registrar to replied!!
    }

    @Test
    fun instanceReleaseTellsDartAndReplies() {
        val sent = ArrayList<Any?>()
        val (registrar, replied) = release { channel, message, reply ->
            sent.addAll(listOf(channel, message, reply.kind, (reply.target as InstanceReleaseRequest).identifier))
        }
        // Worked case: identifier 5 leaves the map empty, one message listOf(5L) goes out with a
        // 0x14 reply handler for 5, and the caller gets listOf(null).
        assertTrue(registrar.instanceManager.instances.isEmpty())
        assertEquals(listOf(
            "dev.flutter.pigeon.camera_android_camerax.PigeonInternalInstanceManager.removeStrongReference",
            listOf(5L), 0x14, 5L), sent)
        assertEquals(listOf(null), replied)
    }

    @Test
    fun instanceReleaseRepliesErrors() {
        // A ChannelError thrown by the messenger becomes a reply of its code, message and details.
        assertEquals(listOf("code", "message", "details"), release { _, _, _ -> throw ChannelError("code", "message", "details") }.second)
        // Any other Throwable replies with its simple class name, its toString, and details that
        // start with its cause and stack trace.
        val other = release { _, _, _ -> throw IllegalStateException("closed") }.second
        assertEquals(listOf("IllegalStateException", "java.lang.IllegalStateException: closed"), other.take(2))
        assertTrue((other[2] as String).startsWith("Cause: null, Stacktrace: java.lang.IllegalStateException: closed"))
    }

    @Test
    fun keyEventReplyCallsBackOnceWithHandled() {
        val handled = ArrayList<Boolean>()
        val handler = ChannelCallbackHandler(0xa, KeyEventResponse { handled.add(it) })
        // Only a JSON reply with handled true reports true. A null reply and one without the key
        // both report false, and the three replies produce exactly one KeyEventChannel log line.
        handler.handleReply(JSONObject("""{"handled":true}"""))
        handler.handleReply(null)
        handler.handleReply(JSONObject("{}"))
        assertEquals(listOf(true, false, false), handled)
        assertEquals(1, logs("KeyEventChannel").size)
    }

    @Test
    fun dartReleaseReplyLogsFailures() {
        val handler = ChannelCallbackHandler(0x14, InstanceReleaseRequest(7))
        // A listOf(null) reply logs nothing.
        handler.handleReply(listOf(null))
        assertTrue(logs("PigeonProxyApiRegistrar").isEmpty())
        // A three-element error list and a reply that is not a list each log the same line naming
        // identifier 7.
        handler.handleReply(listOf("code", "message", null))
        handler.handleReply("no list")
        assertEquals(List(2) { "Failed to remove Dart strong reference with identifier: 7" }, logs("PigeonProxyApiRegistrar"))
    }

    @Test
    fun newInstanceRepliesLogTheirTypeName() {
        // A 0x17 reply logs the type Camera and a 0x1d reply logs CameraInfo. A reply that is not
        // a list, such as Unit, is reported as "channel-error: Unable to establish connection".
        ChannelCallbackHandler(0x17, PendingInstance("cam")).handleReply(listOf(null))
        assertTrue(logs("PigeonProxyApiRegistrar").isEmpty())
        ChannelCallbackHandler(0x17, PendingInstance("cam")).handleReply(listOf("code", "message", null))
        ChannelCallbackHandler(0x1d, PendingInfoInstance("info")).handleReply(Unit)
        val logged = logs("PigeonProxyApiRegistrar")
        assertTrue(logged[0], logged[0].contains("Camera: cam. code: message"))
        assertTrue(logged[1], logged[1].contains("CameraInfo: info. channel-error: Unable to establish connection"))
    }
}
