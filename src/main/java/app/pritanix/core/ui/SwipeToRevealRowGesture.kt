/*
 * Wires horizontal drag detection for the swipe row. Start and cancel are lambdas built here,
 * while drag and release are SwipeToRevealRowDrag and SwipeToRevealRowRelease objects. All four
 * are built from the same offset and settle-job state, so they move one shared offset and replace
 * one shared animation.
 */
package app.pritanix.core.ui

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

@Suppress("UNCHECKED_CAST")
internal suspend fun awaitSwipeToReveal(
    scope: PointerInputScope,
    settleJob: MutableState<Job?>,
    longSwipe: Boolean,
    onRevealChange: (RowReveal) -> Unit,
    trailingEnabled: Boolean,
    settledPx: Float,
    leading: Boolean,
    offsetPx: MutableState<Float>,
    coroutineScope: CoroutineScope
) {
    // Cancels any stored settle job, so an animation in flight stops when a new drag begins.
    val onDragStart: (Offset) -> Unit = { settleJob.value?.cancel() }
    val onDragEnd = SwipeToRevealRowRelease(longSwipe, scope, onRevealChange, trailingEnabled, settledPx, leading, offsetPx, coroutineScope, settleJob)
    // A cancelled drag springs back to rest.
    val onDragCancel = {
        settleTo(coroutineScope, settleJob, offsetPx, 0f)
        onRevealChange(RowReveal.NONE)
    }
    val onHorizontalDrag = SwipeToRevealRowDrag(longSwipe, scope, leading, settledPx, trailingEnabled, settleJob, offsetPx)
    // This call suspends while the pointer input block handles drags one after another, until that
    // coroutine is cancelled.
    scope.detectHorizontalDragGestures(
        onDragStart = onDragStart,
        onDragEnd = onDragEnd,
        onDragCancel = onDragCancel,
        onHorizontalDrag = onHorizontalDrag
    )
}
