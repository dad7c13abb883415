/*
 * Single-method release hook; CameraSystem holds one for shutdown.
 */
package capture

fun interface CameraResources {
    fun release()
}
