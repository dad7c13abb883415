/*
 * Hands a fresh FutureCompleter to the resolver and returns its future, labelled with whatever
 * attachCompleter returns.
 */
package adapters

import concurrent.ListenableTask
import futures.FutureCompleter
import futures.FutureResolver

object FutureAdapter {
    fun getFuture(resolver: FutureResolver): ListenableTask {
        val completer = FutureCompleter()
        completer.future.description = resolver.attachCompleter(completer)
        return completer.future
    }
}
