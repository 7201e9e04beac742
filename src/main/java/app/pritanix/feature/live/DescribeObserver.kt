/*
 * Turns WebRTC's callback observers into one resumption of a cancellable coroutine.
 * DescribeObserver resumes with the created description or null, and SetObserver resumes with true
 * or false. The isActive checks make a late callback, or one after cancellation, do nothing.
 */
package app.pritanix.feature.live

import com.google.android.gms.tasks.OnFailureListener
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/** A one-shot suspend bridge for WebRTC's callback-based description API. */
internal class DescribeObserver(
    private val continuation: CancellableContinuation<SessionDescription?>,
) : SdpObserver, OnFailureListener {
    override fun onCreateSuccess(description: SessionDescription) {
        // Guarded by isActive because a second resume of the same continuation would throw
        // IllegalStateException.
        if (continuation.isActive) continuation.resume(description)
    }
    override fun onSetSuccess() {}
    override fun onCreateFailure(error: String?) {
        // A creation failure becomes a null result rather than an exception, so callers test for
        // null and the error text is dropped.
        if (continuation.isActive) continuation.resume(null)
    }
    override fun onSetFailure(error: String?) {}
    override fun onFailure(exception: Exception) {
        continuation.safeResumeWithException(exception)
    }
}

/** Resumes with whether WebRTC accepted a local or remote description. */
internal class SetObserver(
    private val continuation: CancellableContinuation<Boolean>,
) : SdpObserver {
    override fun onSetSuccess() {
        if (continuation.isActive) continuation.resume(true)
    }
    override fun onSetFailure(error: String?) {
        if (continuation.isActive) continuation.resume(false)
    }
    override fun onCreateSuccess(description: SessionDescription?) {}
    override fun onCreateFailure(error: String?) {}
}

/** Resumes with [exception] unless the continuation has already finished or was cancelled. */
internal fun <T> CancellableContinuation<T>.safeResumeWithException(exception: Throwable) {
    // Shares the isActive guard so the Tasks failure path behaves like the WebRTC callbacks above.
    if (isActive) resumeWithException(exception)
}
