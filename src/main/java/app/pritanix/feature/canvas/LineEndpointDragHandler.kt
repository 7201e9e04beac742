/*
 * Builds the pointer-input body for dragging one endpoint, following only the pointer that first
 * went down. Positions are shifted by atDelegate into a shared frame. Each move is added to a
 * local copy of the starting point, and the new point is reported through moveDelegate. All four
 * inputs are State holders read on each use, so the latest offset and callbacks apply.
 */
package app.pritanix.feature.canvas

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.changedToUp

/**
 * Drags a line endpoint: moves the point by the finger's travel and reports the end once the
 * finger lifts or is no longer part of the event.
 */
internal fun LineEndpointDragHandler(
    atDelegate: State<Offset>,
    pointDelegate: State<Offset>,
    moveDelegate: State<(Offset) -> Unit>,
    endDelegate: State<() -> Unit>
): suspend AwaitPointerEventScope.() -> Unit {
    return {
        val down = awaitFirstDown()
        down.consume()
        // Both this and the point below are read once. After this the point is only updated from
        // finger travel, so outside changes to pointDelegate during the drag have no effect.
        var lastPosition = atDelegate.value + down.position
        var point = pointDelegate.value
        var event = this.awaitPointerEvent(PointerEventPass.Main)
        while (true) {
            val change = event.changes.firstOrNull {
                it.id == down.id
            }
            if (change != null) {
                if (change.changedToUp()) {
                    change.consume()
                    break
                } else {
                    val position = atDelegate.value + change.position
                    // Only real movement is reported. With the point at (10,10) and the finger
                    // moving from (100,100) to (103,98), the point becomes (13,8).
                    if (position != lastPosition) {
                        point += position - lastPosition
                        moveDelegate.value.invoke(point)
                    }
                    change.consume()
                    lastPosition = position
                    event = this.awaitPointerEvent(PointerEventPass.Main)
                }
            } else {
                // If the tracked pointer is missing from the event, the drag ends the same way as
                // a lift.
                break
            }
        }
        // Runs after either exit, so every drag that started is reported as ended once.
        endDelegate.value.invoke()
    }
}
