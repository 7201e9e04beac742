/*
 * Runs when a drag ends. It picks the side the row should rest on from the final offset, animates
 * there through settleTo and reports that side through onRevealChange.
 */
package app.pritanix.core.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class SwipeToRevealRowRelease(
    val longSwipe: Boolean,
    val scope: PointerInputScope,
    val onRevealChange: (RowReveal) -> Unit,
    val trailingEnabled: Boolean,
    val settledPx: Float,
    val leading: Boolean,
    val offsetPx: MutableState<Float>,
    val coroutineScope: CoroutineScope,
    val settleJob: MutableState<Job?>
) : () -> Unit {

    override fun invoke() {
        // A long swipe released at 60% of the width or more closes the row instead; with a width
        // of 1000, that means an offset of 600 px or more.
        if (longSwipe &&
            offsetPx.value >= (scope).size.width * 0.6f
        ) {
            settleTo(coroutineScope, settleJob, offsetPx, 0f)
            onRevealChange(RowReveal.NONE)
            return
        }
        // A release past a third of the rail keeps that side open.
        val reveal = if (trailingEnabled && offsetPx.value < -settledPx / 3f) {
            RowReveal.TRAILING
        } else if (leading && offsetPx.value > settledPx / 3f) {
            RowReveal.LEADING
        } else {
            RowReveal.NONE
        }
        // With settledPx 90, an offset of -40 is past -30, so the row opens on the trailing side
        // and settles at -90.
        val target = when (reveal) {
            RowReveal.NONE -> 0f
            RowReveal.LEADING -> settledPx
            RowReveal.TRAILING -> -settledPx
        }
        settleTo(coroutineScope, settleJob, offsetPx, target)
        onRevealChange(reveal)
    }
}
