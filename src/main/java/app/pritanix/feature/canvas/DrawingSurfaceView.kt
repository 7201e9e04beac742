package app.pritanix.feature.canvas

import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerInputScope
import app.pritanix.domain.drawing.CanvasAspectRatio
import app.pritanix.domain.drawing.CanvasGeometry
import app.pritanix.domain.drawing.NormalizedPoint

/** The canvas box as shown now, after the view's zoom and pan. */
fun viewedBox(scope: PointerInputScope, ratio: CanvasAspectRatio, scale: CanvasZoom, pan: CanvasZoom): CanvasGeometry.Box =
    CanvasGeometry.viewed(CanvasGeometry.box(scope.size.width.toFloat(), scope.size.height.toFloat(), ratio), scale.scale, pan.pan.x, pan.pan.y)

/** Applies a pinch's zoom and pan to the view, zooming about the pointers' centroid within the fitted canvas box. */
fun pinchView(scope: PointerInputScope, ratio: CanvasAspectRatio, scale: CanvasZoom, pan: CanvasZoom, event: PointerEvent) {
    val box = CanvasGeometry.box(scope.size.width.toFloat(), scope.size.height.toFloat(), ratio)
    val (newScale, newPan) = CutAlign.zoomAbout(
        box,
        event.calculateCentroid(useCurrent = true),
        scale = scale.scale,
        pan = pan.pan + event.calculatePan(),
        newScale = scale.scale * event.calculateZoom(),
    )
    scale.scale = newScale
    pan.pan = newPan
}

/**
 * Starts a stroke at [point]. First reports the closure radius: 10 dp as a fraction of the shown
 * canvas width, so it keeps its size on screen at any zoom (none before layout).
 */
fun begin(
    onClosureRadius: (Float) -> Any?,
    scope: PointerInputScope,
    onBegin: (NormalizedPoint) -> Unit,
    ratio: CanvasAspectRatio,
    scale: CanvasZoom,
    pan: CanvasZoom,
    point: NormalizedPoint,
) {
    val width = viewedBox(scope, ratio, scale, pan).width
    if (width > 0f) onClosureRadius(scope.density * 10f / width)
    onBegin(point)
}
