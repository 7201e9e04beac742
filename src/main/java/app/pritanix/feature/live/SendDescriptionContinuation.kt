/*
 * Keeps sendDescription's working values (a block, a session, two strings, a peer link, an index
 * and the relay flag) in fields that survive suspension. On resume it first records the outcome in
 * result, then calls sendDescription again with null arguments and itself.
 */
package app.pritanix.feature.live

import app.pritanix.domain.live.LiveSession
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.SuspendLambda

/** Continuation for [LiveSessionController.sendDescription]; sets the top
 *  bit of [label] before re-entering it with this continuation. */
internal class SendDescriptionContinuation(
    private val controller: LiveSessionController,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var savedBlock: SuspendLambda? = null
    var session: LiveSession? = null
    var savedSecond: String? = null
    var savedFirst: String? = null
    var peerLink: LiveSessionController.PeerLink? = null
    var savedIndex: Int = 0
    var savedRelayOnly: Boolean = false
    var label: Int = 0
    var result: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // OR-ing with Int.MIN_VALUE sets only the sign bit, so label turns negative while its
        // lower bits stay unchanged.
        this.label = label or Int.MIN_VALUE
        return controller.sendDescription(null, null, null, null, null, this)
    }
}
