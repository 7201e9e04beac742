package app.pritanix.feature.canvas

import android.view.MotionEvent
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.unit.dp
import app.pritanix.domain.drawing.CanvasAspectRatio
import app.pritanix.domain.drawing.CanvasGeometry
import kotlin.math.abs
import kotlin.math.exp

/**
 * Stylus side-button gesture: hold the side-button while the stylus hovers,
 * then drag up/down to zoom (about where the hold started) or left/right to
 * step the pen colour. Also tracks the stylus hover position and whether the
 * side-button is held. Runs on `PointerEventPass.Initial`.
 */
internal class StylusPointerHandler(
    private val hoverAt: MutableState<Offset?>,
    private val stylusHovering: MutableState<(() -> Unit)>,
    private val scale: CanvasZoom,
    private val pan: CanvasZoom,
    private val stylusZoom: MutableState<(() -> Unit)>,
    private val stylusColourStep: MutableState<(Int) -> Unit>,
    private val zoomAspect: MutableState<CanvasAspectRatio>,
    private val stylusHover: MutableState<(Boolean) -> Unit>,
) {
    /**
     * Loops until the pointer-input coroutine is cancelled. Every stylus event updates the hover
     * position and the button cue, whether or not a gesture is armed.
     */
    suspend operator fun invoke(scope: PointerInputScope) {
        with(scope) {
            // After a short hold of the side-button the gesture decides its
            // direction from the drag and stays with it.
            var buttonSince: Long? = null
            var zoomAnchor: Offset? = null
            var zooming = false
            var colouring = false
            var stepped = 0
            var zoomStart = 1f to Offset.Zero
            // With the exp(-dy / perE) mapping below, a 100 dp upward drag multiplies the starting
            // scale by about 2.72 and a 100 dp downward drag by about 0.37.
            val perE = 100.dp.toPx() // ~one e-fold of zoom per 100 dp of drag
            val perColour = 20.dp.toPx() // ~one palette step per 20 dp of drag
            awaitPointerEventScope {
                while (true) {
                    val event = awaitPointerEvent(PointerEventPass.Initial)
                    // Only the first pointer in the event is looked at. Nothing in this loop
                    // consumes a change, so later passes still see every event.
                    val change = event.changes.firstOrNull() ?: continue
                    val isStylus =
                        change.type == PointerType.Stylus || change.type == PointerType.Eraser
                    if (!isStylus) continue
                    // Infix `and` binds tighter than `!=`, so this tests the primary-button bit. A
                    // missing motion event counts as no buttons held.
                    val buttonHeld =
                        (event.motionEvent?.buttonState ?: 0) and MotionEvent.BUTTON_STYLUS_PRIMARY != 0
                    val hovering =
                        !change.pressed && (event.type == PointerEventType.Move || event.type == PointerEventType.Enter)
                    if (hovering) {
                        // Report every hover move while the nib is up.
                        stylusHovering.value()
                    }
                    val now = change.uptimeMillis
                    val mid =
                        if (buttonHeld) {
                            // Keeps the time the button was first seen held until it is released.
                            buttonSince ?: now.also { buttonSince = it }
                        } else {
                            buttonSince = null
                            null
                        }
                    // Arms after 300 ms. For example, button down at 1000 means armed from 1300
                    // on.
                    val held = mid != null && (now - mid) >= 300L
                    if (buttonHeld && hovering && held) {
                        val point =
                            zoomAnchor ?: change.position.also {
                                zoomAnchor = it
                                zoomStart = scale.scale to pan.pan
                                zooming = false
                                colouring = false
                                stepped = 0
                            }
                        val dx = change.position.x - point.x
                        val dy = change.position.y - point.y
                        // The direction is chosen once, after the drag exceeds touch slop. A tie
                        // goes to zoom.
                        if (!zooming && !colouring && maxOf(abs(dx), abs(dy)) > viewConfiguration.touchSlop) {
                            colouring = abs(dx) > abs(dy) // horizontal drag → colour, vertical → zoom
                            zooming = !colouring
                            stylusZoom.value()
                        }
                        if (colouring) {
                            // toInt truncates toward zero: 45 dp gives 2 steps, -25 dp gives -1.
                            // Only the change since the last report is sent, so dragging back from
                            // 2 to 1 sends -1.
                            val steps = (dx / perColour).toInt()
                            if (steps != stepped) {
                                stylusColourStep.value(steps - stepped)
                                stepped = steps
                            }
                        }
                        if (zooming) {
                            val lifted =
                                CutAlign.zoomAbout(
                                    CanvasGeometry.box(size.width.toFloat(), size.height.toFloat(), zoomAspect.value),
                                    point, zoomStart.first, zoomStart.second, zoomStart.first * exp(-dy / perE),
                                )
                            scale.scale = lifted.first
                            pan.pan = lifted.second
                        }
                    } else if (!buttonHeld || change.pressed || !held) {
                        zoomAnchor = null
                        zooming = false
                        colouring = false
                    }
                    // A hovering stylus (or the eraser end, which reports the
                    // distinct ERASER type) sets the hover position; a pressed
                    // or exiting stylus clears it.
                    hoverAt.value =
                        if (change.pressed || event.type == PointerEventType.Exit) {
                            null
                        } else if (event.type == PointerEventType.Move ||
                            event.type == PointerEventType.Enter
                        ) {
                            change.position
                        } else {
                            hoverAt.value // any other event — keep current
                        }
                    // The "ready" cue: whether the stylus side-button is held,
                    // regardless of pressure, so it's true the moment the gesture
                    // is armed even before touching down.
                    stylusHover.value(
                        event.motionEvent?.let { (it.buttonState and MotionEvent.BUTTON_STYLUS_PRIMARY) != 0 } == true,
                    )
                }
            }
        }
    }
}
