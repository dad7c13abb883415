package dispatch

import webrtcbridge.EncodedFrameSink

class EventRunnable(val kind: Int, val target: Any?, val arg: Any?) : Runnable {
    override fun run() {
        // Kind 12, the only one posted, hands an encoded frame to the sink.
        (target as EncodedFrameSink).frames.accept(arg)
    }
}
