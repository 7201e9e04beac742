package app.pritanix.feature.canvas

import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Continuation state for the suspend [CanvasViewModel.postedByPartner]; re-entry stores the [result] and resumes it. */
class PostedByPartnerContinuation(
  private val viewModel: CanvasViewModel,
  completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
  var value: String? = null
  var label = 0
  var result: Any? = null

  override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    // The sign bit is set on every re-entry. postedByPartner is called with nulls, so value, label
    // and result carry its state.
    label = label or Integer.MIN_VALUE
    return viewModel.postedByPartner(null, null, null, this)
  }
}
