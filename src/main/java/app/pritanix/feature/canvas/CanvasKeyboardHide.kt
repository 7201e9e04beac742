/*
 * Hides the soft keyboard when a controller exists, then sets the shared sheet state to one colour
 * target chosen by classId: 0 is ink, 1 is text, 2 is box, and any other value is border.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController

private class CanvasKeyboardHide(
    private val controller: SoftwareKeyboardController?,
    private val sheet: MutableState<ColourTarget>,
    private val classId: Byte,
) : () -> Unit {
    override fun invoke() {
        controller?.hide()
        when (classId.toInt()) {
            0 -> sheet.value = ColourTarget.INK
            1 -> sheet.value = ColourTarget.TEXT
            2 -> sheet.value = ColourTarget.BOX
            else -> sheet.value = ColourTarget.BORDER
        }
    }
}
