/*
 * Each horizontal drag step moves the row's shared offset by the drag amount and clamps it to a
 * range set by which sides may open, after consuming the event and cancelling any settle
 * animation.
 */
package app.pritanix.core.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope

import kotlin.ranges.coerceIn

import kotlinx.coroutines.Job

class SwipeToRevealRowDrag(
    val longSwipe: Boolean,
    val scope: PointerInputScope,
    val leading: Boolean,
    val settledPx: Float,
    val trailingEnabled: Boolean,
    val settleJob: MutableState<Job?>,
    val offsetPx: MutableState<Float>
) : (PointerInputChange, Float) -> Unit {

    override fun invoke(change: PointerInputChange, dragAmount: Float) {
        change.consume()
        // Cancelling here keeps a running settle animation from overwriting the offset the finger
        // is moving.
        settleJob.value?.cancel()
        val max = if (longSwipe) {
            (scope).size.width.toFloat()
        } else if (leading) {
            settledPx
        } else {
            0f
        }
        val min = if (trailingEnabled) -settledPx else 0f
        // Example: settledPx 80, leading on, no long swipe, trailing off gives a range of 0..80,
        // so an offset of 70 plus a drag of 20 ends at 80.
        offsetPx.value = (offsetPx.value + dragAmount).coerceIn(min, max)
    }
}
