/*
 * Throws IllegalStateException unless it is called on the main looper's thread.
 */
package support

import android.os.Looper

object MainThread {
    fun check() {
        if (!Looper.getMainLooper().isCurrentThread) {
            throw IllegalStateException("Not in application's main thread")
        }
    }
}
