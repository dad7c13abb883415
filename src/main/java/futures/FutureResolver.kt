/*
 * Takes a completer to finish later and returns the label for its future.
 */
package futures

interface FutureResolver {
    fun attachCompleter(completer: FutureCompleter): Any?
}
