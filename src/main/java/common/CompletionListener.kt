package common

import futures.FutureCompleter

class CompletionListener {
    var completer: FutureCompleter? = null

    /** Called by the camera when the request completes. */
    fun onComplete() {
        completer?.set(null)
    }
}
