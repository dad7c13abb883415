/*
 * Exception that carries an integer failure code along with its message and cause.
 */
package capture

class CaptureFailure(val code: Int, message: String, cause: Throwable?) : Exception(message, cause)
