/*
 * Resets the shared state and then calls the model. classId 0 sets the state to false and 1 sets
 * it to null, and both then cancel the image. Any other classId sets it to false and opens the
 * comments.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.MutableState

class CanvasScreenLambda2(
    private val model: CanvasViewModel,
    private val state: MutableState<Any?>,
    // Selects which of the merged lambda bodies this instance runs.
    private val classId: Byte,
) : Function0<Any?> {
    override fun invoke(): Any? {
        when (classId.toInt()) {
            0 -> {
                state.value = false
                model.cancelImage()
            }
            1 -> {
                state.value = null
                model.cancelImage()
            }
            else -> {
                state.value = false
                model.openComments()
            }
        }
        return Unit
    }
}
