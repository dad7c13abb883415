/*
 * Wraps a Callable so that fetch() runs it on the calling thread and returns its value.
 */
package android.support.v4.media.session

import java.util.concurrent.Callable

class t_2(private val callable: Callable<Any?>) {
    fun fetch(): Any? = callable.call()
}
