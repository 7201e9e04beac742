/*
 * Pointer-input loops for canvas handles: a tap that deletes, a pass that keeps an overscroll edge
 * effect following whichever pointer is still pressed, and a right-click that reports its
 * position; each one follows a single gesture until release or cancellation.
 */
package app.pritanix.feature.canvas

import androidx.compose.foundation.AndroidEdgeEffectOverscrollEffect
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerId

private suspend fun AwaitPointerEventScope.awaitRemoveTap(onDelete: () -> Unit) {
    // Downs already consumed elsewhere still start the tap, and consuming this one keeps other
    // detectors from acting on it.
    val down = awaitFirstDown(requireUnconsumed = false)
    down.consume()
    val up = waitForUpOrCancellation()
    // A cancelled gesture yields null, so onDelete runs only on a real release.
    if (up != null) {
        up.consume()
        onDelete()
    }
}

// Tracks which pressed pointer drives the overscroll edge effect, falling
// back to any other pressed pointer when the tracked one is lifted.
private suspend fun AwaitPointerEventScope.trackEffectPointer(
    effect: AndroidEdgeEffectOverscrollEffect,
) {
    val down = awaitFirstDown(requireUnconsumed = false)
    effect.pointerId = down.id
    effect.pointerPosition = down.position
    while (true) {
        val event = awaitPointerEvent()
        val active = event.changes.filter { it.pressed }
        // If the tracked pointer lifts while another stays down, the effect switches to that one.
        val tracked = active.firstOrNull { it.id == effect.pointerId } ?: active.firstOrNull()
        if (tracked != null) {
            effect.pointerId = tracked.id
            effect.pointerPosition = tracked.position
        }
        if (active.isEmpty()) {
            effect.pointerId = PointerId(-1L)
            break
        }
    }
}

// Secondary-button (right-click) press -> onClick at its position.
private suspend fun AwaitPointerEventScope.awaitRightClick(onClick: (Offset) -> Unit) {
    val down = awaitFirstRightClickDown()
    down.consume()
    // The callback fires on press, so it still runs even if the release is later cancelled.
    onClick(down.position)
    val up = waitForUpOrCancellation()
    up?.consume()
}
