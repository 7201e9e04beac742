package app.pritanix.feature.live

import app.pritanix.domain.live.LiveSession
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import org.webrtc.SessionDescription

/**
 * Continuation for [LiveSessionController.restartIce]: keeps the peer link,
 * session and description across suspension and sets the top bit of
 * [label] before re-entering `restartIce` with this continuation.
 */
internal class RestartIceContinuation(
    private val controller: LiveSessionController,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var label: Int = 0
    var peerLink: LiveSessionController.PeerLink? = null
    var session: LiveSession? = null
    var description: SessionDescription? = null
    var result: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Setting the top bit marks this object as resuming a suspended call; the lower bits still
        // hold the resume point.
        this.label = label or Int.MIN_VALUE
        // Arguments go in as null; the state to resume with lives in this object's fields.
        return controller.restartIce(null, null, this)
    }
}
