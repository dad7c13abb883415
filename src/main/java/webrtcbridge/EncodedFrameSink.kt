/*
 * Pairs the Handler that frame delivery is posted to with the consumer that receives the frames.
 */
package webrtcbridge

import android.os.Handler
import callbacks.ValueConsumer

class EncodedFrameSink(val mainHandler: Handler, val frames: ValueConsumer)
