package app.pritanix.feature.canvas

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import app.pritanix.domain.drawing.CanvasAspectRatio

/** Fill-mode pointer input of the drawing surface; does nothing unless [fillMode] is on. */
fun drawingSurfaceGesture(
    fillMode: Boolean,
    penDrew: BooleanArray,
    aspectRatio: CanvasAspectRatio,
    onFill: (Float, Float) -> Unit,
    scale: CanvasZoom,
    pan: CanvasZoom,
): PointerInputEventHandler = PointerInputEventHandler {
    // When fill mode is off the block returns at once, so the surface consumes no pointer events.
    if (fillMode) {
        awaitEachGesture {
            // The outer PointerInputScope is passed on because the receiver inside
            // awaitEachGesture is only the event scope.
            drawingSurfaceFillGesture(penDrew, aspectRatio, onFill, scale, this@PointerInputEventHandler, pan)
        }
    }
}

/** Tap handling of the photo crop screen: every tap is handed on with the crop state. */
fun photoCropTapGesture(
    enabled: Boolean,
    dragging: MutableState<Boolean>,
    cropLeft: MutableFloatState,
    cropTop: MutableFloatState,
    cropStep: MutableIntState,
    tapPosition: MutableState<Offset?>,
): PointerInputEventHandler = PointerInputEventHandler {
    // Taps are forwarded even when enabled is false; the handler gets the flag and decides.
    detectTapGestures(onTap = { offset ->
        handlePhotoCropTap(offset, enabled, dragging, cropLeft, cropTop, cropStep, tapPosition)
    })
}
