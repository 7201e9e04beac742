package app.pritanix.feature.canvas

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.positionChange
import app.pritanix.domain.feedback.Cue
import app.pritanix.domain.feedback.Feedback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Drag-to-turn for the tool wheel: once a drag passes the touch slop the wheel
 *  follows the finger, each newly centred choice is picked if allowed, and on
 *  release the settled choice is committed or the previous one restored. */
private class ToolWheelPointerHandler<T>(
    private val choices: List<T>,
    private val wheel: Animatable<Float, AnimationVector1D>,
    private val spacing: Float,
    private val scope: CoroutineScope,
    private val turnTo: (Int) -> Unit,
    private val on: MutableState<Boolean>,
    private val chosenNow: MutableState<Int>,
    private val turning: MutableState<Boolean>,
    private val feedback: MutableState<Feedback>,
    private val allowedNow: MutableState<(T) -> Boolean>,
    private val choose: MutableState<(T) -> Boolean>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() = awaitEachGesture {
        // The Initial pass lets the wheel see events before its children.
        val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
        // Ignored while the wheel is off or another handler already took the press.
        if (!on.value || down.isConsumed) return@awaitEachGesture
        // Kept so a refused commit can restore this choice.
        val mine = chosenNow.value
        var idx = CutAlign.settledTool(choices.size, wheel.value)
        var sweep = 0f
        // Where the wheel is heading; it keeps every move even while an animation is still running.
        var aim = wheel.value
        var dragging = false
        while (true) {
            val event = awaitPointerEvent(PointerEventPass.Initial)
            val change = event.changes.find { it.id == down.id } ?: break
            if (change.changedToUp()) {
                // A tap's release is left unconsumed so children still receive it.
                if (dragging) change.consume()
                break
            }
            val movement = change.positionChange()
            sweep += movement.x
            // sweep is signed, so moving back and forth can stay under the slop.
            if (!dragging && kotlin.math.abs(sweep) > viewConfiguration.touchSlop) dragging = true
            if (dragging) {
                change.consume()
                turning.value = true
                // Moving right lowers the wheel value; with spacing 80, a 40 px move shifts half a
                // choice.
                val target = aim - movement.x / spacing
                aim = target
                scope.launch { wheel.animateTo(target, tween(64)) }
                val triangle = CutAlign.settledTool(choices.size, target)
                if (triangle != idx) { idx = triangle; feedback.value.play(Cue.WHEEL_PASSED)
                                       // Each allowed choice is picked as it passes the selector.
                                       if (allowedNow.value(choices[triangle])) choose.value(choices[triangle])
                }
            }
        }
        // Reset on every exit, including when the pointer disappears.
        turning.value = false
        // A tap never commits a choice.
        if (!dragging) return@awaitEachGesture
        val settled = CutAlign.settledTool(choices.size, wheel.value)
        // Commit the settled choice; if it is refused, restore the one held before the drag.
        val commit = choose.value(choices[settled])
        if (!commit) choose.value(choices[mine])
        val face = if (commit) settled else mine
        turnTo(face)
    }
}
