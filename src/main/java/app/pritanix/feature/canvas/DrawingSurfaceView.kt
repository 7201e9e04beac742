package app.pritanix.feature.canvas

import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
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

/**
 * What the surface's touch keeps from one gesture to the next: the view's zoom and pan, whether a
 * pen has drawn (a finger then moves the view instead), and whether the tool in hand erases or
 * fills, as the gesture reads them when it runs.
 */
internal class SurfaceTouch(val zoom: CanvasZoom) {
    val penDrew = BooleanArray(1)
    val erasingNow = mutableStateOf(false)
    val fillModeNow = mutableStateOf(false)
}

/**
 * One drawing gesture on the page: one pointer draws with the tool in hand, two or more pinch the
 * view. A tap with the bucket is left to [fillTap].
 */
internal suspend fun AwaitPointerEventScope.drawing(touch: SurfaceTouch, scope: PointerInputScope, ratio: CanvasAspectRatio, viewModel: CanvasViewModel) =
    drawingSurfaceGesture(
        scope, ratio, touch.zoom, touch.zoom, touch.fillModeNow, touch.erasingNow, touch.penDrew,
        { it }, viewModel::beginStroke, { points -> points.forEach(viewModel::extendStroke) }, viewModel::endStroke, viewModel::cancelStroke,
    )

/** The bucket's tap on the page, mapped through the view's zoom and pan, with 4 dp of reach. */
internal suspend fun PointerInputScope.fillTap(touch: SurfaceTouch, ratio: () -> CanvasAspectRatio, viewModel: CanvasViewModel) =
    awaitEachGesture {
        with(TapFillHandler(touch.penDrew, ratio(), viewModel::fill, touch.zoom, this@fillTap, touch.zoom)) { onTap() }
    }

/** The page point under [at] in the view as zoomed and panned now. */
internal fun PointerInputScope.pagePoint(at: Offset, ratio: CanvasAspectRatio, zoom: CanvasZoom): NormalizedPoint {
    val box = viewedBox(this, ratio, zoom, zoom)
    return NormalizedPoint((at.x - box.left) / box.width, (at.y - box.top) / box.height)
}

/**
 * Shows what lies over the page (handles, frames) as the page is shown: zoomed and panned with the
 * view. The page box is the largest box of [ratio] centred in this layer.
 */
internal fun Modifier.viewedWith(zoom: CanvasZoom, ratio: CanvasAspectRatio): Modifier = graphicsLayer {
    val box = CanvasGeometry.box(size.width, size.height, ratio)
    val view = CanvasGeometry.viewed(box, zoom.scale, zoom.pan.x, zoom.pan.y)
    val scale = if (box.width > 0f) view.width / box.width else 1f
    transformOrigin = TransformOrigin(0f, 0f)
    scaleX = scale
    scaleY = scale
    translationX = view.left - box.left * scale
    translationY = view.top - box.top * scale
}
