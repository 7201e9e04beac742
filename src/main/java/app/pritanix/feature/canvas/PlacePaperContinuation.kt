package app.pritanix.feature.canvas

import app.pritanix.domain.photo.CanvasPhoto
import java.io.File
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Continuation state for the suspend [CanvasViewModel.placePaper]; re-entry stores the [result] and resumes it. */
class PlacePaperContinuation(
  private val viewModel: CanvasViewModel,
  completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
  var file: File? = null
  var photo: CanvasPhoto? = null
  var index = 0
  var label = 0
  var result: Any? = null

  override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    // The sign bit is set before re-entering placePaper with null and 0 as arguments. The state
    // needed to continue lives in the fields above.
    label = label or Integer.MIN_VALUE
    return viewModel.placePaper(null, 0, this)
  }
}
