package app.pritanix.feature.live

import app.pritanix.domain.live.IceConfiguration
import app.pritanix.domain.live.LiveSession
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation for [LiveSessionController.run]: keeps the call's state
 * across suspension and sets the top bit of [label] before re-entering
 * `run` with this continuation.
 */
internal class RunContinuation(
    private val controller: LiveSessionController,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var savedConfiguration: IceConfiguration? = null
    var savedSession: LiveSession? = null
    var savedDeviceId: String? = null
    var savedIndex: Int = 0
    var savedNoteId: String? = null
    var savedSessionId: String? = null
    var savedRelayOnly: Boolean = false
    var label: Int = 0
    var result: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Top bit marks a resume of a suspended call, not a new one; the lower bits keep the
        // resume point.
        this.label = label or Int.MIN_VALUE
        // Arguments go in as null; the saved fields above carry the call's state on resume.
        return controller.run(null, null, null, null, null, false, null, this)
    }
}
