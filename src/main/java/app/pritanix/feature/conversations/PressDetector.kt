package app.pritanix.feature.conversations

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.positionChange
import kotlin.math.abs

/**
 * Watches one pointer until it is lifted (a tap), moves past the slop (a drag
 * or a cancel), or disappears or is consumed elsewhere (a cancel).
 */
private suspend fun AwaitPointerEventScope.detectPress(
  slop: Float,
  pointer: PointerId,
): Press? {
  // Movement adds up across events, so many small steps can pass the slop together.
  var total = Offset.Zero
  while (true) {
    val event = awaitPointerEvent(PointerEventPass.Main)
    // If an event no longer has this pointer, it went away, and the press is cancelled.
    val change = event.changes.firstOrNull { it.id == pointer } ?: return Press.Cancelled
    if (change.isConsumed) return Press.Cancelled
    if (change.changedToUp()) {
      change.consume()
      return Press.Tap
    }
    total += change.positionChange()
    // Distance is measured from the start: with slop 8, a total of (2, 9) is about 9.2, so it
    // passes.
    if (total.getDistance() > slop) {
      // Only a mostly vertical move counts as a drag; anything else cancels the press.
      if (abs(total.y) > abs(total.x)) {
        change.consume()
        // The drag carries the signed vertical total, which is negative for an upward move.
        return Press.Drag(total.y)
      }
      // Equal sideways and vertical travel, such as (6, 6), also cancels here.
      return Press.Cancelled
    }
  }
}
