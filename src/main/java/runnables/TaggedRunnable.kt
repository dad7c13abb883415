/*
 * Runs one job chosen by kind: finish a shutdown completer, hand a capture result to the app
 * callback, record that a camera finished releasing, or fetch a value into a completer.
 */
package runnables

import android.support.v4.media.session.t_2
import cameraimpl.CameraRegistry
import futures.FutureCompleter
import takepicture.PendingCapture

class TaggedRunnable(val kind: Int, val target: Any?, val arg: Any?) : Runnable {
    override fun run() {
        when (kind) {
            8 -> {
                // The deinit future of the CameraSystem target has finished: the shutdown is done.
                (arg as FutureCompleter).set(null)
            }
            19 -> (target as PendingCapture).appCallback.accept(arg)
            23 -> {
                val registry = target as CameraRegistry
                synchronized(registry.lock) {
                    registry.releasingCameras.remove(arg)
                    // Only the last camera to finish completes the shared deinit future; clearing
                    // both fields lets a later shutdown start a new one.
                    if (registry.releasingCameras.isEmpty()) {
                        registry.deinitCompleter?.set(null)
                        registry.deinitCompleter = null
                        registry.deinitFuture = null
                    }
                }
            }
            else -> {
                // Any other kind runs the fetch on this thread and passes its value, or whatever
                // it throws, to the completer.
                val completer = arg as FutureCompleter
                try {
                    completer.set((target as t_2).fetch())
                } catch (error: Throwable) {
                    completer.fail(error)
                }
            }
        }
    }
}
