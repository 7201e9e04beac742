package app.pritanix.feature.canvas

import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Continuation state for the suspend [CanvasViewModel.resolvePeerConversation]; re-entry stores the [result] and resumes it. */
class ResolvePeerConversationContinuation(
  private val viewModel: CanvasViewModel,
  completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
  var label = 0
  var result: Any? = null

  override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    // The sign bit is set on every re-entry. resolvePeerConversation receives only this object, so
    // label and result are all it keeps.
    label = label or Integer.MIN_VALUE
    return viewModel.resolvePeerConversation(this)
  }
}
