/*
 * Handles one-argument canvas callbacks, with classId choosing the branch. Branches 0 and 1 take a
 * sticker string, reset the shared state and pass the sticker to the model. Branch 2 takes an
 * optional image Uri. Every other value takes a colour and routes it by the current tool, so the
 * state must then hold a CanvasUiState or the cast throws.
 */
package app.pritanix.feature.canvas

import android.net.Uri
import androidx.compose.runtime.MutableState
import app.pritanix.domain.drawing.Tool

class CanvasScreenLambda1(
    private val model: CanvasViewModel,
    private val state: MutableState<Any?>,
    // Selects which of the merged lambda bodies this instance runs.
    private val classId: Byte,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (classId.toInt()) {
            0 -> {
                val sticker = p1 as String
                state.value = false
                model.chooseSticker(sticker)
            }
            1 -> {
                val sticker = p1 as String
                state.value = null
                model.chooseSticker(sticker)
            }
            2 -> {
                val imageUri = p1 as Uri?
                if (imageUri == null) {
                    model.cancelImage()
                } else {
                    state.value = imageUri.toString()
                }
            }
            else -> {
                val colour = p1 as Int
                if ((state.value as CanvasUiState).tool == Tool.GLITTER) {
                    model.selectGlitterColor(colour)
                } else {
                    model.selectColor(colour)
                }
            }
        }
        return Unit
    }
}
