package app.pritanix.feature.canvas

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateRotation
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp
import app.pritanix.domain.drawing.CanvasAspectRatio
import app.pritanix.domain.drawing.NormalizedPoint
import app.pritanix.domain.drawing.Sticker

/**
 * Gesture used while a sticker is being placed: drags and pinches that start on
 * the sticker move, scale and rotate it; two fingers off the sticker pinch the
 * view. A touch that stays within the touch slop is reported as a tap or, when
 * it follows a nearby tap quickly enough, as a double tap.
 */
internal suspend fun AwaitPointerEventScope.placementGesture(
    scope: PointerInputScope,
    aspectRatio: CanvasAspectRatio,
    scale: CanvasZoom,
    pan: CanvasZoom,
    lastPlacementTapAt: LongArray,
    lastPlacementTap: FloatArray,
    placed: MutableState<() -> Sticker?>,
    onPlacementTap: (NormalizedPoint) -> Unit,
    onPlacementDoubleTap: (NormalizedPoint) -> Unit,
    onStickerMove: (dx: Float, dy: Float) -> Unit,
    onStickerTransform: (zoom: Float, rotationDegrees: Float) -> Unit,
    onPlacementEnd: () -> Unit,
    snapping: MutableState<Boolean>,
) {
    // requireUnconsumed = false lets the gesture start even if another handler already consumed
    // the down event.
    val candidate = awaitFirstDown(requireUnconsumed = false)
    val downBox = viewedBox(scope, aspectRatio, scale, pan)
    val downPoint = NormalizedPoint(
        x = (candidate.position.x - downBox.left) / downBox.width,
        y = (candidate.position.y - downBox.top) / downBox.height,
    )
    // The 20dp margin is turned into a fraction of the box width; at 40px over an 800px box it is
    // 0.05. The floor of 1px avoids dividing by zero on an empty box.
    val slopNormalized = 20.dp.toPx() /
        viewedBox(scope, aspectRatio, scale, pan).width.coerceAtLeast(1f)
    // Decided once at the first down; fingers added later do not change the mode.
    val grabbing = placed.value()?.covers(downPoint, aspectRatio, slopNormalized) == true
    var moved = false
    var pinching = false
    var cumulative = Offset.Zero
    do {
        val event = awaitPointerEvent(PointerEventPass.Main)
        val down = event.changes.filter { it.pressed }
        if (down.isEmpty()) break
        // Read on every event because pinching the view changes scale and pan.
        val box = viewedBox(scope, aspectRatio, scale, pan)
        when {
            // Two fingers that did not start on the sticker pinch the view.
            down.size >= 2 && !grabbing -> {
                pinchView(scope, aspectRatio, scale, pan, event)
                event.changes.forEach { it.consume() }
                pinching = true
                moved = true
            }
            // Once the view pinch has started, the rest of the gesture is swallowed, so it never
            // becomes a drag or a tap.
            pinching -> event.changes.forEach { it.consume() }
            // A single finger off the sticker only tracks whether it moved past the touch slop.
            !grabbing -> {
                val change = down.first()
                cumulative += change.position - change.previousPosition
                // Nothing moves here; crossing the slop only stops the touch from being reported
                // as a tap.
                if (cumulative.getDistance() > viewConfiguration.touchSlop) moved = true
                event.changes.forEach { it.consume() }
            }
            else -> {
                // The touch started on the sticker: it follows the finger directly.
                snapping.value = true
                if (down.size >= 2) {
                    // Two fingers on the sticker: the pan moves it, zoom and
                    // rotation are applied to it as deltas.
                    val pan = event.calculatePan()
                    // Pixel deltas are divided by the box size to get canvas fractions, e.g. 40px
                    // over an 800px box is 0.05.
                    if (pan != Offset.Zero) onStickerMove(pan.x / box.width, pan.y / box.height)
                    val zoom = event.calculateZoom()
                    val rotation = event.calculateRotation()
                    if (zoom != 1f || rotation != 0f) onStickerTransform(zoom, rotation)
                    moved = true
                } else {
                    val change = down.first()
                    val frame = change.position - change.previousPosition
                    if (moved) {
                        if (frame != Offset.Zero) {
                            onStickerMove(frame.x / box.width, frame.y / box.height)
                        }
                    } else {
                        // Movement below the slop is held back. On crossing it, the whole sum is
                        // applied at once so the sticker catches up with the finger.
                        cumulative += frame
                        if (cumulative.getDistance() > viewConfiguration.touchSlop) {
                            onStickerMove(cumulative.x / box.width, cumulative.y / box.height)
                            moved = true
                        }
                    }
                }
                event.changes.forEach { it.consume() }
            }
        }
    } while (true)
    snapping.value = false
    // Only a grab that actually moved the sticker ends the placement.
    if (moved && grabbing) {
        onPlacementEnd()
    }
    if (!moved) {
        val tapBox = viewedBox(scope, aspectRatio, scale, pan)
        val tapPoint = NormalizedPoint(
            x = (candidate.position.x - tapBox.left) / tapBox.width,
            y = (candidate.position.y - tapBox.top) / tapBox.height,
        )
        // A second tap close in time and place to the previous one counts as a double tap.
        val now = candidate.uptimeMillis
        // After a reset the stored time is 0, so recent equals the uptime and cannot match the
        // timeout.
        val recent = now - lastPlacementTapAt[0]
        val nearLastTap = (Offset(lastPlacementTap[0], lastPlacementTap[1]) - candidate.position)
            .getDistance() < viewConfiguration.touchSlop * 4
        val isDouble =
            recent >= 1 && recent <= viewConfiguration.doubleTapTimeoutMillis && nearLastTap
        if (isDouble) {
            // Reset so a third tap can't count as another double tap.
            lastPlacementTapAt[0] = 0L
            onPlacementDoubleTap(tapPoint)
        } else {
            lastPlacementTapAt[0] = now
            lastPlacementTap[0] = candidate.position.x
            lastPlacementTap[1] = candidate.position.y
            onPlacementTap(tapPoint)
        }
    }
}
