/*
 * Keeps the paused resolveStickerPaths loop state, such as its iterator and current path, and
 * hands itself back to that function on resume.
 */
package app.pritanix.feature.canvas

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Continuation state for the suspend [CanvasViewModel.resolveStickerPaths]; re-entry stores the [result] and resumes it. */
class ResolveStickerPathsContinuation(
  private val viewModel: CanvasViewModel,
  completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
  var position: Int = 0
  var iterator: Iterator<*>? = null
  var paths: Collection<*>? = null
  var index: Int = 0
  var size: Int = 0
  var path: String? = null
  var label = 0
  var result: Any? = null

  override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    // Only the sign bit is set; label 1 becomes -2147483647, keeping the resume point in the low
    // bits.
    label = label or Integer.MIN_VALUE
    return viewModel.resolveStickerPaths(this)
  }
}
