/*
 * Routes callbacks from several unrelated listener interfaces to one stored target object, casting
 * that target to whatever type the invoked method expects. The integer kind picks a branch inside
 * the methods that serve more than one role: completer attachment, image arrival and channel
 * replies. The same kind must therefore be paired with a target of the matching type, or the cast
 * fails at the first callback. The paths covered include forwarding encoded video frames to a
 * sink's main handler, answering an instance-release call with a reply list, and committing
 * input-method content to an edit text. Others shut down a camera registry through futures, retry
 * captures that failed, and log failed pigeon replies.
 */
package camerax.channel

import adapters.FutureAdapter
import callbacks.ValueConsumer
import callbacks.ValueObserver
import cameraimpl.CameraRegistry
import cameraimpl.ImageAvailableListener
import cameraimpl.ImageReaderSource
import capture.CameraSystem
import capture.CaptureFailure
import capture.CapturedImage
import capture.ImageQueueReader
import common.CompletionListener
import concurrent.ListenableTask
import credentials.ResultCallback
import dispatch.EventRunnable
import futures.FutureCompleter
import futures.FutureResolver
import immediate.CompletedFuture
import inputcompat.InputContentWrapper
import keyevent.KeyEventResponse
import messages.IncomingMessageHandler
import messages.MessageReplyHandler
import pigeon.ChannelError
import pigeon.InstanceManagerHandler
import pigeon.InstanceReleaseRequest
import pigeon.PendingInfoInstance
import pigeon.PendingInstance
import pigeon.ReleaseCallback
import pipeline.CaptureNode
import replies.ReplySender
import runnables.TaggedRunnable
import support.CameraExecutors
import support.MainThread
import tasks.ResultListener
import viewcompat.ContentBuilder
import viewcompat.LegacyContentBuilder
import viewcompat.ViewContent
import webrtcbridge.EncodedFrameSink
import widgets.ContentEditText

import android.content.ClipData
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.ContentInfo
import android.view.inputmethod.InputConnection

import androidx.credentials.playservices.HiddenActivity

import org.json.JSONException
import org.json.JSONObject
import org.webrtc.EncodedImage
import org.webrtc.VideoEncoder

/**
 * Both properties are fixed at construction. Methods that do not switch on kind rely only on
 * target's type. target is declared nullable, yet each method casts it with as to a non-null type,
 * so a null target fails on the first callback.
 */
class ChannelCallbackHandler(
    val kind: Int,
    val target: Any?,
) : ValueConsumer, ValueObserver, FutureResolver, ImageAvailableListener, MessageReplyHandler, VideoEncoder.Callback, ResultListener, IncomingMessageHandler {
    /**
     * Uses kind 0 with the registry as target, which is the pairing verifyNonNull expects. Methods
     * that switch on kind take their else branch for 0.
     */
    constructor(host: HostRegistry, binding: HostBinding) : this(0, host)

    /**
     * Copies the frame's bytes and metadata into a map now, then hands it to the sink's main
     * handler, so the posted map owns its own bytes whatever later happens to the encoder buffer.
     */
    override fun onEncodedFrame(image: EncodedImage, info: VideoEncoder.CodecSpecificInfo) {
        val sink = target as EncodedFrameSink
        val data = ByteArray(image.buffer.remaining())
        // duplicate() shares the content but has its own position, so get() does not advance
        // image.buffer. With position 0 and limit 4096, remaining() is 4096 and all 4096 bytes are
        // copied.
        image.buffer.duplicate().get(data)
        // keyFrame is true only for the VideoFrameKey frame type. Width and height are the encoded
        // dimensions, not any display size.
        val frame = mapOf(
            "data" to data,
            "width" to image.encodedWidth,
            "height" to image.encodedHeight,
            "keyFrame" to (image.frameType == EncodedImage.FrameType.VideoFrameKey),
        )
        // Delivery happens later on the handler's thread; this method returns before the sink sees
        // the frame.
        sink.mainHandler.post(EventRunnable(12, sink, frame))
    }

    /**
     * Releases the instance named by the message and always answers through reply.send, with
     * either a success envelope or a three-element error list.
     */
    override fun handleCall(message: Any?, reply: ReplySender) {
        val handler = target as InstanceManagerHandler
        // These casts sit outside the try. A message that is not a list with a Long first element
        // throws to the caller rather than being sent back as an error list.
        val identifier = (message as List<Any?>)[0] as Long
        val wrapped: List<Any?> = try {
            handler.registrar.instanceManager.release(identifier, ReleaseCallback(handler))
            // A single-null list is the success envelope the caller receives.
            listOf(null)
        } catch (error: Throwable) {
            // A ChannelError keeps its own code, message and details. Any other throwable is
            // reported by class simple name and toString, plus its cause and full stack trace as
            // details.
            if (error is ChannelError) {
                listOf(error.errorCode, error.errorMessage, error.errorDetails)
            } else {
                listOf(
                    error.javaClass.simpleName,
                    error.toString(),
                    "Cause: ${error.cause}, Stacktrace: ${Log.getStackTraceString(error)}"
                )
            }
        }
        reply.send(wrapped)
    }

    override fun verifyNonNull(value: Any?) {
        // Only checks that both values are present and of the expected types.
        target as HostRegistry
        value as HostEntry
    }

    /**
     * Returns true only when ViewContent.performReceiveContent returns null. Returns false early,
     * without delivering anything, if the read-permission request throws.
     */
    fun commitContentInternal(inputContent: InputContentWrapper, flags: Int, bundle: Bundle?): Boolean {
        val view = target as ContentEditText
        val sdkInt = Build.VERSION.SDK_INT
        val extras: Bundle?
        if (sdkInt >= Build.VERSION_CODES.N_MR1 && (flags and InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                inputContent.impl.requestPermission()
            } catch (e: Exception) {
                // The exception is logged as a warning and swallowed, so callers see only the
                // false result.
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return false
            }
            val contentInfo = inputContent.impl.unwrap()
            // A fresh bundle is used when none was given. Otherwise the caller's bundle is copied,
            // so adding the content-info entry never changes the caller's object.
            if (bundle == null) {
                extras = Bundle()
            } else {
                extras = Bundle(bundle)
            }
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", contentInfo)
        } else {
            // Here extras may stay null, and it is passed as such to setExtras below.
            extras = bundle
        }
        val info = inputContent.impl
        // The clip holds exactly one item, the content URI, described by the wrapper's
        // description.
        val data = ClipData(info.description, ClipData.Item(info.contentUri()))
        // On S or later the platform-backed builder is used. Earlier releases get the legacy
        // builder, whose clip and source are set as properties instead of constructor arguments.
        // Both get source SOURCE_INPUT_METHOD.
        val builder: ContentBuilder = when {
            sdkInt >= Build.VERSION_CODES.S -> PlatformContentBuilder(data, ContentInfo.SOURCE_INPUT_METHOD)
            else -> LegacyContentBuilder().apply {
                clip = data
                source = ContentInfo.SOURCE_INPUT_METHOD
            }
        }
        // The link URI and extras go onto whichever builder was chosen, so both paths carry the
        // same data.
        builder.setLinkUri(info.linkUri())
        builder.setExtras(extras)
        return ViewContent.performReceiveContent(view, builder.build()) == null
    }

    /**
     * Wires the given completer to the target according to kind. The returned string serves only
     * as a label for the future.
     */
    override fun attachCompleter(completer: FutureCompleter): Any? {
        when (kind) {
            // Only stores the completer on the listener; completing it is left to the listener.
            0x4 -> {
                val listener = target as CompletionListener
                listener.completer = completer
                return "RequestCompleteListener[$listener]"
            }
            0x6 -> {
                val cameraSystem = target as CameraSystem
                // Resources are released before the registry lock is taken, so that step never
                // runs while holding the lock.
                cameraSystem.resources.release()
                val registry = cameraSystem.cameraRegistry
                val deinit: ListenableTask = synchronized(registry.lock) {
                    // With no cameras, an existing deinit future is reused if there is one;
                    // otherwise an already completed empty future is used, so shutdown finishes at
                    // once.
                    if (registry.cameras.isEmpty()) {
                        registry.deinitFuture ?: CompletedFuture.EMPTY
                    } else {
                        // The deinit future is created only once. A second shutdown while cameras
                        // are still releasing receives the same future instead of a new one.
                        var future = registry.deinitFuture
                        if (future == null) {
                            // kind 11 equals 0xb, so when attachCompleter is invoked on this new
                            // handler it stores the completer in registry.deinitCompleter.
                            future = FutureAdapter.getFuture(ChannelCallbackHandler(11, registry))
                            registry.deinitFuture = future
                        }
                        // Cameras are recorded as releasing before any release call starts. Each
                        // release then gets a listener that runs directly on the completing
                        // thread.
                        registry.releasingCameras.addAll(registry.cameras.values)
                        for (camera in registry.cameras.values) {
                            camera.release().addListener(
                                TaggedRunnable(23, registry, camera),
                                CameraExecutors.directExecutor()
                            )
                        }
                        // Clearing under the lock means a later call finds the map empty and takes
                        // the first branch, returning the stored deinitFuture.
                        registry.cameras.clear()
                        future
                    }
                }
                // The completer is handed on only after the deinit future finishes, and that
                // listener runs on the camera executor.
                deinit.addListener(TaggedRunnable(8, cameraSystem, completer), cameraSystem.cameraExecutor)
                return "CameraX shutdownInternal"
            }
            0xb -> {
                val registry = target as CameraRegistry
                // The completer is stored under the same lock that the shutdown branch uses to
                // read and write registry state.
                synchronized(registry.lock) {
                    registry.deinitCompleter = completer
                }
                return "CameraRepository-deinit"
            }
            else -> {
                val task = target as android.support.v4.media.session.t_2
                // The work is queued on the task executor and this call returns at once. The label
                // embeds SystemClock.uptimeMillis(), milliseconds since boot excluding deep sleep,
                // e.g. "... [fetch@123456]".
                CameraExecutors.taskExecutor().execute(TaggedRunnable(26, task, completer))
                val uptimeMillis = SystemClock.uptimeMillis()
                return "$task [fetch@$uptimeMillis]"
            }
        }
    }

    /**
     * A value that is not an UpdateEvent fails the cast before handleUpdate runs.
     */
    override fun accept(value: Any?) {
        (target as UpdateReceiver).handleUpdate(value as UpdateEvent)
    }

    /**
     * Every branch runs the same two steps, so kind does not change the outcome here.
     * HiddenActivity.A is read each time before the result is forwarded to the ResultCallback.
     */
    override fun dispatchResult(result: Any?) {
        when (kind) {
            0xf -> {
                val ignored = HiddenActivity.A
                (target as ResultCallback).onResult(result)
            }
            0x10 -> {
                val ignored = HiddenActivity.A
                (target as ResultCallback).onResult(result)
            }
            0x11 -> {
                val ignored = HiddenActivity.A
                (target as ResultCallback).onResult(result)
            }
            else -> {
                val ignored = HiddenActivity.A
                (target as ResultCallback).onResult(result)
            }
        }
    }

    override fun onImageAvailable(imageSource: ImageReaderSource) {
        when (kind) {
            // The pending count is raised under the queue's lock before the queue handles the
            // image, so the count already includes this arrival when onImageAvailable runs.
            0x7 -> {
                val queue = target as ImageQueueReader
                synchronized(queue.lock) {
                    queue.pendingCount++
                }
                queue.onImageAvailable(imageSource)
            }
            else -> {
                val node = target as CaptureNode
                try {
                    // A null image and an IllegalStateException from acquireLatestImage lead to
                    // the same failure handling; only the exception path records a cause.
                    val image: CapturedImage? = imageSource.acquireLatestImage()
                    when {
                        image != null -> node.onImageAcquired(image)
                        else -> {
                            // The failure is applied only while a request is in flight. With no
                            // current request, a missing image is ignored.
                            val request = node.currentRequest
                            if (request != null) {
                                val requestId = request.requestId
                                val failure = CaptureFailure(2, "Failed to acquire latest image", null)
                                MainThread.check()
                                val current = node.currentRequest
                                // The request is re-read and matched by id, so the failure is
                                // applied only to the request that was current when it was built.
                                if (current != null && current.requestId == requestId) {
                                    val tracker = current.tracker
                                    val capture = tracker.pendingCapture
                                    MainThread.check()
                                    // An aborted tracker receives neither a retry nor a failure
                                    // report.
                                    if (!tracker.isAborted) {
                                        MainThread.check()
                                        // Retries the capture if attempts remain; otherwise reports the failure to the app.
                                        val remaining = capture.remainingRetries
                                        val retrying: Boolean
                                        // Each failure spends one attempt. With remainingRetries
                                        // 2, it becomes 1 and the capture is retried. With 0,
                                        // nothing is decremented and the failure is posted to the
                                        // app executor instead.
                                        if (remaining > 0) {
                                            capture.remainingRetries = remaining - 1
                                            retrying = true
                                        } else {
                                            retrying = false
                                        }
                                        if (!retrying) {
                                            MainThread.check()
                                            capture.appExecutor.execute(TaggedRunnable(19, capture, failure))
                                        }
                                        // The tracker is marked complete and its completer failed
                                        // before any retry is requested, so a retry always follows
                                        // the end of the previous attempt.
                                        tracker.markComplete()
                                        tracker.captureCompleter.fail(failure)
                                        if (retrying) {
                                            tracker.retryHandler.retry(capture)
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (cause: IllegalStateException) {
                    val request = node.currentRequest
                    if (request != null) {
                        val requestId = request.requestId
                        val failure = CaptureFailure(2, "Failed to acquire latest image", cause)
                        MainThread.check()
                        val current = node.currentRequest
                        // The same id check applies, so only the request that was current when the
                        // exception was caught is affected.
                        if (current != null && current.requestId == requestId) {
                            val tracker = current.tracker
                            val capture = tracker.pendingCapture
                            MainThread.check()
                            if (!tracker.isAborted) {
                                MainThread.check()
                                val remaining = capture.remainingRetries
                                val retrying: Boolean
                                // With 1 retry left the count drops to 0 and a retry is scheduled;
                                // the next failure of that capture is then reported to the app.
                                if (remaining > 0) {
                                    capture.remainingRetries = remaining - 1
                                    retrying = true
                                } else {
                                    retrying = false
                                }
                                if (!retrying) {
                                    MainThread.check()
                                    capture.appExecutor.execute(TaggedRunnable(19, capture, failure))
                                }
                                // As in the null-image path, completion and failure happen before
                                // any retry starts.
                                tracker.markComplete()
                                tracker.captureCompleter.fail(failure)
                                if (retrying) {
                                    tracker.retryHandler.retry(capture)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Interprets a channel reply according to kind. Apart from the key-event branch, each branch
     * only logs failures, and a list of size one or less counts as success.
     */
    override fun handleReply(reply: Any?) {
        when (kind) {
            0xa -> {
                val response = target as KeyEventResponse
                // handled stays false for a null reply or unparseable JSON. The callback is always
                // invoked exactly once, with whatever value results.
                var handled = false
                if (reply != null) {
                    try {
                        // getBoolean throws JSONException when the key is missing or not a
                        // boolean; that error is logged and handled remains false.
                        handled = (reply as JSONObject).getBoolean("handled")
                    } catch (exception: JSONException) {
                        Log.e("KeyEventChannel", "Unable to unpack JSON message: $exception")
                    }
                }
                response.callback.onKeyEventHandled(handled)
            }
            0x14 -> {
                val operation = target as InstanceReleaseRequest
                val identifier = operation.identifier
                // A list with more than one element is an error triple of code, message and
                // details. Any non-list reply, including null, means the channel itself could not
                // be reached. Both cases log the identifier.
                when (reply) {
                    is List<*> -> {
                        if (reply.size > 1) {
                            val code = reply[0] as String
                            val message = reply[1] as String
                            val details = reply[2] as String?
                            Result.failure<Unit>(ChannelError(code, message, details))
                            Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: $identifier")
                        }
                    }
                    else -> {
                        Result.failure<Unit>(ChannelError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.PigeonInternalInstanceManager.removeStrongReference'.", ""))
                        Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: $identifier")
                    }
                }
            }
            // Reply for creating an AspectRatioStrategy instance: an error triple is logged
            // through logFailure, and a non-list reply through logChannelFailure with a
            // channel-error code.
            0x16 -> {
                val operation = target as PendingInstance
                val instance = operation.instance
                when (reply) {
                    is List<*> -> {
                        if (reply.size > 1) {
                            val code = reply[0] as String
                            val message = reply[1] as String
                            val details = reply[2] as String?
                            ChannelErrors.logFailure(ChannelError(code, message, details), "AspectRatioStrategy", instance)
                        }
                    }
                    else -> {
                        ChannelErrors.logChannelFailure("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.AspectRatioStrategy.pigeon_newInstance'.", "", "AspectRatioStrategy", instance)
                    }
                }
            }
            // Same reply rules, logged under the Camera name.
            0x17 -> {
                val operation = target as PendingInstance
                val instance = operation.instance
                when (reply) {
                    is List<*> -> {
                        if (reply.size > 1) {
                            val code = reply[0] as String
                            val message = reply[1] as String
                            val details = reply[2] as String?
                            ChannelErrors.logFailure(ChannelError(code, message, details), "Camera", instance)
                        }
                    }
                    else -> {
                        ChannelErrors.logChannelFailure("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.Camera.pigeon_newInstance'.", "", "Camera", instance)
                    }
                }
            }
            // Same reply rules for a Camera2CameraControl instance.
            0x18 -> {
                val operation = target as PendingInstance
                val instance = operation.instance
                when (reply) {
                    is List<*> -> {
                        if (reply.size > 1) {
                            val code = reply[0] as String
                            val message = reply[1] as String
                            val details = reply[2] as String?
                            ChannelErrors.logFailure(ChannelError(code, message, details), "Camera2CameraControl", instance)
                        }
                    }
                    else -> {
                        ChannelErrors.logChannelFailure("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.Camera2CameraControl.pigeon_newInstance'.", "", "Camera2CameraControl", instance)
                    }
                }
            }
            // From here the target is a PendingInfoInstance rather than a PendingInstance. Replies
            // are logged under Camera2CameraInfo.
            0x19 -> {
                val operation = target as PendingInfoInstance
                val instance = operation.instance
                when (reply) {
                    is List<*> -> {
                        if (reply.size > 1) {
                            val code = reply[0] as String
                            val message = reply[1] as String
                            val details = reply[2] as String?
                            ChannelErrors.logFailure(ChannelError(code, message, details), "Camera2CameraInfo", instance)
                        }
                    }
                    else -> {
                        ChannelErrors.logChannelFailure("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.Camera2CameraInfo.pigeon_newInstance'.", "", "Camera2CameraInfo", instance)
                    }
                }
            }
            // Same reply rules, logged under CameraCharacteristics.
            0x1a -> {
                val operation = target as PendingInfoInstance
                val instance = operation.instance
                when (reply) {
                    is List<*> -> {
                        if (reply.size > 1) {
                            val code = reply[0] as String
                            val message = reply[1] as String
                            val details = reply[2] as String?
                            ChannelErrors.logFailure(ChannelError(code, message, details), "CameraCharacteristics", instance)
                        }
                    }
                    else -> {
                        ChannelErrors.logChannelFailure("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.CameraCharacteristics.pigeon_newInstance'.", "", "CameraCharacteristics", instance)
                    }
                }
            }
            // Same reply rules, logged under CameraCharacteristicsKey.
            0x1b -> {
                val operation = target as PendingInfoInstance
                val instance = operation.instance
                when (reply) {
                    is List<*> -> {
                        if (reply.size > 1) {
                            val code = reply[0] as String
                            val message = reply[1] as String
                            val details = reply[2] as String?
                            ChannelErrors.logFailure(ChannelError(code, message, details), "CameraCharacteristicsKey", instance)
                        }
                    }
                    else -> {
                        ChannelErrors.logChannelFailure("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.CameraCharacteristicsKey.pigeon_newInstance'.", "", "CameraCharacteristicsKey", instance)
                    }
                }
            }
            // The target is again a PendingInstance; replies are logged under CameraControl.
            0x1c -> {
                val operation = target as PendingInstance
                val instance = operation.instance
                when (reply) {
                    is List<*> -> {
                        if (reply.size > 1) {
                            val code = reply[0] as String
                            val message = reply[1] as String
                            val details = reply[2] as String?
                            ChannelErrors.logFailure(ChannelError(code, message, details), "CameraControl", instance)
                        }
                    }
                    else -> {
                        ChannelErrors.logChannelFailure("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.CameraControl.pigeon_newInstance'.", "", "CameraControl", instance)
                    }
                }
            }
            else -> {
                // Every kind not matched above, including 0, lands here and expects a
                // PendingInfoInstance, logging under CameraInfo.
                val operation = target as PendingInfoInstance
                val instance = operation.instance
                when (reply) {
                    is List<*> -> {
                        if (reply.size > 1) {
                            val code = reply[0] as String
                            val message = reply[1] as String
                            val details = reply[2] as String?
                            ChannelErrors.logFailure(ChannelError(code, message, details), "CameraInfo", instance)
                        }
                    }
                    else -> {
                        ChannelErrors.logChannelFailure("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.CameraInfo.pigeon_newInstance'.", "", "CameraInfo", instance)
                    }
                }
            }
        }
    }
}
