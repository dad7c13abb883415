/*
 * Tests the smaller handler roles: posting an encoded WebRTC frame to a sink through its Handler,
 * checking a value's type, passing on an update event, and passing a result to a ResultCallback
 * whatever the kind.
 */
package camerax.channel

import android.os.Handler
import android.os.Looper
import credentials.ResultCallback
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.webrtc.EncodedImage
import org.webrtc.VideoEncoder
import webrtcbridge.EncodedFrameSink
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class SmallCallbacksTest {
    @Test
    fun encodedFrameReachesTheSinkOnItsHandler() {
        val frames = ArrayList<Any?>()
        // Position 1 skips the leading 9, so the frame's data is only the bytes 1, 2 and 3.
        val buffer = ByteBuffer.wrap(byteArrayOf(9, 1, 2, 3)).position(1) as ByteBuffer
        val image = EncodedImage.builder().setBuffer(buffer) {}.setEncodedWidth(640).setEncodedHeight(480)
            .setFrameType(EncodedImage.FrameType.VideoFrameKey).createEncodedImage()
        ChannelCallbackHandler(0, EncodedFrameSink(Handler(Looper.getMainLooper())) { frames.add(it) })
            .onEncodedFrame(image, VideoEncoder.CodecSpecificInfo())
        // Nothing arrives before the main looper runs, so delivery is posted, not direct.
        assertEquals(0, frames.size)
        shadowOf(Looper.getMainLooper()).idle()
        // The frame arrives as a map of data, width, height and keyFrame: here a 640 by 480 key
        // frame.
        val frame = frames.single() as Map<*, *>
        assertArrayEquals(byteArrayOf(1, 2, 3), frame["data"] as ByteArray)
        assertEquals(listOf(640, 480, true), listOf(frame["width"], frame["height"], frame["keyFrame"]))
        // The source buffer stays at position 1, so copying the data must not consume it.
        assertEquals(1, buffer.position())
    }

    @Test
    fun hostCheckTakesOnlyAHostEntry() {
        val handler = ChannelCallbackHandler(HostRegistry(), HostBinding())
        handler.verifyNonNull(HostEntry())
        // Any value other than a HostEntry fails with ClassCastException.
        assertThrows(ClassCastException::class.java) { handler.verifyNonNull("not an entry") }
    }

    @Test
    fun updateReachesTheReceiver() {
        val event = UpdateEvent()
        var received: UpdateEvent? = null
        ChannelCallbackHandler(0, UpdateReceiver { received = it }).accept(event)
        assertSame(event, received)
    }

    @Test
    fun credentialsResultReachesTheCallbackForEveryKind() {
        val results = ArrayList<Any?>()
        for (kind in listOf(0xf, 0x10, 0x11, 0)) {
            ChannelCallbackHandler(kind, ResultCallback { results.add(it) }).dispatchResult(kind)
        }
        // Kinds 0xf, 0x10, 0x11 and 0 all pass the result through unchanged.
        assertEquals(listOf(0xf, 0x10, 0x11, 0), results)
    }
}
