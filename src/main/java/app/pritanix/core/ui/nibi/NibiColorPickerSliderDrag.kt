package app.pritanix.core.ui.nibi

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.changedToUp

// Reports the grabbing pointer's x as a 0..1 fraction of the inset track until it lifts.
internal suspend fun AwaitPointerEventScope.pickerSliderDrag(onPosition: (Float) -> Unit, inset: Float) {
    fun report(x: Float) {
        // For example, inset 10, width 220, x 110 gives 100/200 = 0.5.
        onPosition(((x - inset) / (size.width - 2 * inset)).coerceIn(0f, 1f))
    }
    val down = awaitFirstDown()
    report(down.position.x); down.consume()
    // Only the finger that grabbed the slider steers it.
    while (true) {
        // The loop ends if the grabbing pointer disappears from the event.
        val change = awaitPointerEvent(PointerEventPass.Main).changes.firstOrNull { it.id == down.id } ?: break
        if (change.changedToUp()) { change.consume(); break }
        report(change.position.x); change.consume()
    }
}
