package app.pritanix.feature.canvas

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Continuation state for the suspend [CanvasViewModel.reloadKeepingPending]; re-entry stores the [result] and resumes it. */
class ReloadKeepingPendingContinuation(
  private val viewModel: CanvasViewModel,
  completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
  var label = 0
  var result: Any? = null

  override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    // The sign bit is set on every re-entry. reloadKeepingPending gets null for its argument, so
    // only label and result carry over.
    label = label or Integer.MIN_VALUE
    return viewModel.reloadKeepingPending(null, this)
  }
}
