/*
 * Packages stylus-button handling as a plain (Boolean) -> Unit callback, so a caller can pass only
 * the pressed flag while the constructor's four objects stay bound for every call.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.MutableState

import app.pritanix.feature.canvas.stylus.StylusButtonGestures
import app.pritanix.feature.canvas.stylus.StylusViewModel

// Forwards stylus button presses to CutAlign.stylusButtonIs with the objects it needs.
internal class StylusButtonHandler(
    private val stylusViewModel: StylusViewModel,
    private val stylusButtonDown: BooleanArray,
    private val stylusButton: StylusButtonGestures,
    private val stylus: MutableState<Boolean>,
) : (Boolean) -> Unit {
    /**
     * The array and mutable state are shared references, so any change stylusButtonIs makes to
     * them carries over to the next press.
     */
    override fun invoke(pressed: Boolean) =
        CutAlign.stylusButtonIs(stylusViewModel, stylusButtonDown, stylusButton, stylus, pressed)
}
