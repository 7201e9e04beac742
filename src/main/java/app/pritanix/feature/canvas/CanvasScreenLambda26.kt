/*
 * Handles leaving the canvas. When neither colour target is set, it first settles the work in
 * progress, checking writing, then the sticker, then the image-spot choice, and then leaves
 * through the screen's leave helper. When either colour target is set, it only closes the picker
 * and the screen stays open.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController

class CanvasScreenLambda26(
    private val model: CanvasViewModel,
    private val activeColour: MutableState<ColourTarget?>,
    private val coverColour: MutableState<ColourTarget?>,
    private val writeFocus: FocusRequester,
    private val writeKeyboard: SoftwareKeyboardController?,
    private val modelState: MutableState<CanvasUiState>,
    private val onBack: Function0<Unit>,
    private val leaveAfter: MutableState<Any?>,
) : Function0<Any?> {
    override fun invoke(): Any? {
        if (activeColour.value == null && coverColour.value == null) {
            val writing = modelState.value.writing
            if (writing != null) {
                model.putDownWords()
            } else if (modelState.value.activeSticker != null && (modelState.value.imageTool || modelState.value.editing != null)) {
                model.applySticker()
            } else if (modelState.value.activeSticker != null) {
                model.cancelSticker()
            } else if (modelState.value.choosingImageSpot) {
                model.cancelImage()
            } else {
                model.cancelSticker()
            }
            CutAlign.`CanvasScreen$leave`(model, onBack, leaveAfter)
            return Unit
        }
        // A colour picker is open: close it instead of leaving.
        CutAlign.`CanvasScreen$closePicker`(writeFocus, writeKeyboard, activeColour, coverColour, modelState)
        return Unit
    }
}
