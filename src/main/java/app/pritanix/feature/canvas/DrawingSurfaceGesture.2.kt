package app.pritanix.feature.canvas

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.input.pointer.positionChange
import app.pritanix.domain.drawing.CanvasAspectRatio
import app.pritanix.domain.drawing.CanvasGeometry
import app.pritanix.domain.drawing.NormalizedPoint
import kotlin.jvm.internal.Ref

/**
 * Whether [change] comes from a stylus tip or a stylus eraser.
 */
private val PointerInputChange.isPen: Boolean
    get() = type == PointerType.Stylus || type == PointerType.Eraser

/**
 * Maps a raw gesture position into the unit square of [box], timed relative
 * to the moment held in [downAt].
 */
private fun pointAt(
    box: CanvasGeometry.Box,
    pressure: Float?,
    downAt: Ref.LongRef,
    position: Offset,
    uptimeMillis: Long,
): NormalizedPoint =
    NormalizedPoint(
        x = (position.x - box.left) / box.width,
        y = (position.y - box.top) / box.height,
        pressure = pressure,
        timeOffsetMillis = (uptimeMillis - downAt.element).toInt(),
    )

/**
 * Handles one pointer gesture on the drawing surface.
 *
 * A single pointer draws a stroke, two or more pointers pinch the view, and a
 * tap places a single point. Once [penDrew] is set, a finger that is not
 * erasing moves the view instead of drawing, and a pen in contact overrides
 * any fingers.
 */
suspend fun AwaitPointerEventScope.drawingSurfaceGesture(
    scope: PointerInputScope,
    aspectRatio: CanvasAspectRatio,
    scale: CanvasZoom,
    pan: CanvasZoom,
    fillModeNow: MutableState<Boolean>,
    erasingNow: MutableState<Boolean>,
    penDrew: BooleanArray,
    onClosureRadius: (Float) -> Float,
    onBegin: (NormalizedPoint) -> Unit,
    onExtend: (List<NormalizedPoint>) -> Unit,
    onEnd: () -> Unit,
    onCancel: () -> Unit,
) {
    // Starts even if another handler already consumed the down.
    val firstDown = awaitFirstDown(requireUnconsumed = false)
    // Start time of the current stroke; point time offsets are measured from it.
    val downAt = Ref.LongRef()

    val firstPoint = run {
        val box = viewedBox(scope, aspectRatio, scale, pan)
        // With box left 100 and width 400, a touch at x 300 maps to 0.5; touches outside the box
        // fall outside 0 to 1.
        NormalizedPoint(
            x = (firstDown.position.x - box.left) / box.width,
            y = (firstDown.position.y - box.top) / box.height,
            pressure = null,
            timeOffsetMillis = null,
        )
    }

    // Read once at touch-down, so setting penDrew during this gesture changes the pen and finger
    // rules only from the next gesture on.
    val penActive = penDrew[0]
    // After the pen has drawn, a finger that is not erasing moves the view.
    val fingerPan = penActive && !firstDown.isPen && !erasingNow.value
    var panning = fingerPan
    var pinched = false
    // A stroke begins where the pointer went down, once it has moved past the touch slop; a touch
    // that never does is a tap.
    var awaitingSlop = true
    var drawing = false

    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Main)
        val pointers = event.changes
        var pressed = pointers.filter { it.pressed }
        // The gesture ends when no pointer is still pressed.
        if (pressed.isEmpty()) break

        val pens = pressed.filter { it.isPen }
        if (pens.isNotEmpty() && (penActive || firstDown.isPen)) {
            // A pen in contact takes over the gesture; fingers are swallowed.
            if (panning) {
                panning = false
                pinched = false
            }
            // A finger stroke is committed when the pen lands; a stroke begun by the pen keeps
            // going.
            if (drawing && !firstDown.isPen) {
                onEnd()
                drawing = false
            }
            pointers.filter { !it.isPen }.forEach { it.consume() }
            // From here on only pens count, so a pen with fingers resting still draws rather than
            // pinching.
            pressed = pens
        } else if (panning) {
            pinchView(scope, aspectRatio, scale, pan, event)
            pointers.forEach { it.consume() }
            continue
        }

        if (pressed.size >= 2) {
            if (drawing) {
                // A second pointer landing right after the stroke began cancels
                // the stroke instead of committing it.
                val elapsed = pressed.maxOf { it.uptimeMillis } - downAt.element
                // With the stroke begun at 1000 ms, a second pointer at 1120 ms gives 120 < 150,
                // so the stroke is cancelled; at 1200 ms it is committed.
                if (elapsed < 150L) onCancel() else onEnd()
                drawing = false
            }
            pinchView(scope, aspectRatio, scale, pan, event)
            pointers.forEach { it.consume() }
            // Once set, single-pointer handling is skipped for the rest of the gesture, so lifting
            // one finger after a pinch never starts a stroke, and no tap point is placed.
            pinched = true
        } else if (!pinched) {
            val change = pressed.first()
            val box = viewedBox(scope, aspectRatio, scale, pan)

            if (awaitingSlop) {
                if ((change.position - firstDown.position).getDistance() <= viewConfiguration.touchSlop) {
                    change.consume()
                    continue
                }
                downAt.element = firstDown.uptimeMillis
                val pressure = if (firstDown.type == PointerType.Stylus) {
                    firstDown.pressure.coerceIn(0f, 1f)
                } else {
                    null
                }
                val point = NormalizedPoint(
                    x = (firstDown.position.x - box.left) / box.width,
                    y = (firstDown.position.y - box.top) / box.height,
                    pressure = pressure,
                    timeOffsetMillis = 0,
                )
                awaitingSlop = false
                if (firstDown.isPen) penDrew[0] = true
                begin(onClosureRadius, scope, onBegin, aspectRatio, scale, pan, point)
                drawing = true
            }

            // Set only as a stroke begins, so its first point has offset 0.
            if (!drawing) downAt.element = change.uptimeMillis
            // Only a stylus tip reports pressure; eraser and finger points carry null.
            val pressure = if (change.type == PointerType.Stylus) {
                change.pressure.coerceIn(0f, 1f)
            } else {
                null
            }
            if (!drawing) {
                if (change.isPen) penDrew[0] = true
                begin(
                    onClosureRadius,
                    scope,
                    onBegin,
                    aspectRatio,
                    scale,
                    pan,
                    pointAt(
                        box,
                        pressure,
                        downAt,
                        change.position,
                        change.uptimeMillis
                    )
                )
                drawing = true
            } else if (change.positionChange() != Offset.Zero) {
                // Batched samples since the last event come first, in order, so fast strokes keep
                // their intermediate points; all of them take the current pressure.
                val points = change.historical.map {
                    pointAt(
                        box,
                        pressure,
                        downAt,
                        it.position,
                        it.uptimeMillis
                    )
                } + pointAt(
                    box,
                    pressure,
                    downAt,
                    change.position,
                    change.uptimeMillis
                )
                onExtend(points)
            }
            change.consume()
        }
    }

    if (drawing) {
        onEnd()
    } else if (!pinched && !fillModeNow.value && !fingerPan) {
        // A tap without movement places a single point.
        if (firstDown.isPen) penDrew[0] = true
        val pressure = if (firstDown.type == PointerType.Stylus) {
            firstDown.pressure.coerceIn(0f, 1f)
        } else {
            null
        }
        begin(
            onClosureRadius,
            scope,
            onBegin,
            aspectRatio,
            scale,
            pan,
            firstPoint.copy(pressure = pressure, timeOffsetMillis = 0)
        )
        onEnd()
    }
}
