package app.pritanix.feature.canvas

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.changedToUp

// Stretch handle: each pointer move yields two independent per-axis scale
// factors (local +X vs local +Y) relative to the item's width and height.
internal suspend fun AwaitPointerEventScope.trackStretch(
    onGestureEnd: () -> Unit,
    at: State<Offset>,
    angle: State<Float>,
    width: State<Float>,
    isLine: State<Boolean>,
    height: State<Float>,
    stretch: State<(Float, Float) -> Unit>,
) {
    val down = awaitFirstDown(requireUnconsumed = false)
    down.consume()
    // at is re-read on every move, keeping the pointer in content space while the handle moves.
    var prevContent = at.value + down.position
    while (true) {
        val event = awaitPointerEvent()
        val change = event.changes.firstOrNull { it.id == down.id }
        if (change == null || change.changedToUp()) {
            change?.consume()
            break
        }
        val curContent = at.value + change.position
        // angle is in degrees. Example: at 90, a drag of (0, 10) gives isectX 10, and with width
        // 100 the x scale is 1.1.
        val radians = Math.toRadians(angle.value.toDouble())
        val cosA = kotlin.math.cos(radians).toFloat()
        val sinA = kotlin.math.sin(radians).toFloat()
        val deltaX = curContent.x - prevContent.x
        val deltaY = curContent.y - prevContent.y
        // Project the pointer delta onto the item's own rotated local
        // +X/+Y axes; each axis stretches its own dimension independently.
        if (width.value > 8f) {
            val isectX = deltaX * cosA + deltaY * sinA
            val rawXScale = 1f + isectX / width.value
            // Clamped so the scale can never reach zero or go negative.
            val newXScale = if (rawXScale < 0.05f) 0.05f else rawXScale
            // Line items are never stretched vertically.
            val newYScale =
                if (isLine.value) {
                    1f
                } else if (height.value > 8f) {
                    val isectY = -deltaX * sinA + deltaY * cosA
                    val rawYScale = 1f + isectY / height.value
                    if (rawYScale < 0.05f) 0.05f else rawYScale
                } else {
                    // Null suppresses the whole update, X included, for a non-line item whose
                    // height is 8 or less.
                    null
                }
            if (newYScale != null) stretch.value(newXScale, newYScale)
        }
        change.consume()
        // Advanced even when nothing was reported, so skipped motion is not applied later.
        prevContent = curContent
    }
    onGestureEnd()
}
