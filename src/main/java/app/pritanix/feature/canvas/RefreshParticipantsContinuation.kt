/*
 * Keeps the locals of a paused refreshParticipants call, such as its peer iterator and mapped
 * results, and hands itself back to that function on resume.
 */
package app.pritanix.feature.canvas

import app.pritanix.domain.live.PeerIdentity
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Continuation state for the suspend [CanvasViewModel.refreshParticipants]; re-entry stores the [result] and resumes it. */
class RefreshParticipantsContinuation(
  private val viewModel: CanvasViewModel,
  completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
  var peer: PeerIdentity? = null
  var iterator: Iterator<*>? = null
  var resolved: List<*>? = null
  var peers: Collection<*>? = null
  var mapped: Map<*, *>? = null
  var group: Int = 0
  var index: Int = 0
  var position: Int = 0
  var count: Int = 0
  var size: Int = 0
  var label = 0
  var result: Any? = null

  override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    // Setting only the sign bit leaves the resume point in the low bits of label; for example 2
    // becomes -2147483646.
    label = label or Integer.MIN_VALUE
    return viewModel.refreshParticipants(this)
  }
}
