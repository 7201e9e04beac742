/*
 * Handles a tap on one item of a selectable list. When reselect is enabled and the tapped index is
 * already selected, it calls onReselect. Otherwise it reads the current select callback and
 * feedback from their states at tap time, and plays the tool-chosen cue only if the callback
 * returns true.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.MutableState
import app.pritanix.domain.feedback.Cue
import app.pritanix.domain.feedback.Feedback

class FrameWheelKtExternalSyntheticLambda12(
    @JvmField val reselectEnabled: Boolean,
    @JvmField val index: Int,
    @JvmField val selectedIndex: Int,
    @JvmField val onReselect: Function0<*>,
    @JvmField val item: Any?,
    @JvmField val onSelectState: MutableState<*>,
    @JvmField val feedbackState: MutableState<*>,
) : Function0<Any?> {

    override fun invoke(): Any? {
        if (reselectEnabled && index == selectedIndex) {
            onReselect.invoke()
        } else if ((onSelectState.value as Function1<Any?, *>).invoke(item) as Boolean) {
            (feedbackState.value as Feedback).play(Cue.TOOL_CHOSEN)
        }
        return Unit
    }
}
