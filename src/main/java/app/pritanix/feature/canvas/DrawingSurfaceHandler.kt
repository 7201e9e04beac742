/*
 * Routes pointer input on the drawing surface to one of three gesture objects, chosen each time
 * the handler runs from the sampling and placingSticker flags. The handler only forwards its
 * fields; the State holders, arrays and callbacks are passed as references, so whatever the
 * gesture objects write to them stays visible to the caller across gestures. The companion
 * functions hold the view maths that the gestures can share. begin reports a zoom-independent
 * closure radius before the stroke starts. pinchView turns a multi-pointer event into a new scale
 * and pan. viewedBox gives the fitted canvas box after zoom and pan.
 */
package app.pritanix.feature.canvas

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import app.pritanix.domain.drawing.CanvasAspectRatio
import app.pritanix.domain.drawing.CanvasGeometry
import app.pritanix.domain.drawing.NormalizedPoint

/**
 * Pointer input for the drawing surface: depending on the mode, a gesture samples a colour,
 * places a sticker, or draws on the canvas.
 */
class DrawingSurfaceHandler(
    val sampling: Boolean,
    val placingSticker: Boolean,
    val snapshotDelegate: MutableState<ImageBitmap?>,
    val loupeDelegate: MutableState<Loupe?>,
    val onSample: (argb: Int) -> Unit,
    val placed: MutableState<Placed?>,
    val aspectRatio: CanvasAspectRatio,
    val onStickerMove: (placedId: Int, point: NormalizedPoint) -> Unit,
    val onStickerTransform: (placedId: Int, degrees: Float) -> Unit,
    val onPlacementEnd: () -> Unit,
    val lastPlacementTapAt: LongArray,
    val lastPlacementTap: FloatArray,
    val onPlacementDoubleTap: (NormalizedPoint) -> Unit,
    val onPlacementTap: (NormalizedPoint) -> Unit,
    val scaleDelegate: CanvasZoom,
    val panDelegate: CanvasZoom,
    val snappingDelegate: MutableState<SnapMode?>,
    val penDrew: BooleanArray,
    val onEnd: () -> Unit,
    val onCancel: () -> Unit,
    val onExtend: (NormalizedPoint) -> Unit,
    val erasingNowDelegate: MutableState<Boolean>,
    val onClosureRadius: (radius: Float) -> Unit,
    val onBegin: (NormalizedPoint) -> Unit,
    val fillModeNowDelegate: MutableState<FillMode>,
) : PointerInputEventHandler {
    /**
     * Sampling takes priority over sticker placement, and drawing is the fallback when neither
     * flag is set; awaitEachGesture restarts the chosen gesture for every new gesture until the
     * pointer input is cancelled.
     */
    override suspend fun PointerInputScope.invoke() {
        when {
            sampling ->
                awaitEachGesture(SampleGesture(snapshotDelegate, loupeDelegate, onSample))
            placingSticker ->
                awaitEachGesture(
                    StickerGesture(
                        placed, aspectRatio, onStickerMove, onStickerTransform,
                        onPlacementEnd, lastPlacementTapAt, lastPlacementTap, onPlacementDoubleTap, onPlacementTap,
                        this, scaleDelegate, panDelegate, snappingDelegate,
                    )
                )
            else ->
                awaitEachGesture(
                    FillGesture(
                        penDrew, onEnd, onCancel, onExtend,
                        this, aspectRatio, scaleDelegate, panDelegate, erasingNowDelegate,
                        onClosureRadius, onBegin, fillModeNowDelegate,
                    )
                )
        }
    }

    companion object {
        /**
         * Starts a stroke at [point]. First reports the closure radius: 10 dp expressed as a
         * fraction of the shown canvas width, so it stays the same size on screen at any zoom.
         */
        fun begin(
            onClosureRadius: (radius: Float) -> Unit,
            scope: PointerInputScope,
            onBegin: (NormalizedPoint) -> Unit,
            ratio: CanvasAspectRatio,
            scaleZoom: CanvasZoom,
            panZoom: CanvasZoom,
            point: NormalizedPoint,
        ) {
            val width = viewedBox(scope, ratio, scaleZoom, panZoom).width
            // The width check avoids dividing by zero before layout. With density 2.625 and a
            // shown width of 1050 px the radius is 26.25 / 1050 = 0.025; if zoom doubles the shown
            // width to 2100 px it becomes 0.0125, the same 10 dp on screen.
            if (width > 0f) onClosureRadius(scope.density * 10f / width)
            onBegin(point)
        }

        /**
         * Applies a pinch's zoom and pan to the view, zooming about the centroid of the
         * pointers within the fitted canvas box.
         */
        fun pinchView(
            scope: PointerInputScope,
            ratio: CanvasAspectRatio,
            scaleZoom: CanvasZoom,
            panZoom: CanvasZoom,
            event: PointerEvent,
        ) {
            val scale = scaleZoom.scale
            val boundsWidth = scope.size.width.toFloat()
            val boundsHeight = scope.size.height.toFloat()
            // With no layout size yet, an all-zero box is used instead of dividing by a zero
            // height.
            val box = if (boundsWidth <= 0f || boundsHeight <= 0f) {
                CanvasGeometry.Box(0f, 0f, 0f, 0f)
            } else {
                // When the bounds are narrower than the canvas ratio, the width fills the bounds
                // and the canvas is centred vertically. Bounds 1000x2000 with ratio 0.75 give a
                // 1000x1333.3 box at top 333.3. Bounds 2000x1000 give a 750x1000 box at left 625.
                val fitsWide = boundsWidth / boundsHeight < ratio.ratio
                val width = if (fitsWide) boundsWidth else (boundsHeight * ratio.ratio)
                val height = if (fitsWide) boundsWidth / ratio.ratio else boundsHeight
                CanvasGeometry.Box(
                    left = (boundsWidth - width) / 2f,
                    top = (boundsHeight - height) / 2f,
                    width = width,
                    height = height
                )
            }
            // useCurrent takes the pointers' current positions, so zooming centres on where the
            // fingers are now.
            val centroid = event.calculateCentroid(useCurrent = true)
            val pan = panZoom.pan
            // The zoom change is the ratio of pointer spread between this event and the previous
            // one. With scale 2 and a change of 1.1 the requested scale becomes 2.2.
            val zoomChange = event.calculateZoom()
            // This event's pan is added to the stored pan before zoomAbout runs, so the result
            // includes both the finger travel and the zoom about the centroid.
            val (newScale, newPan) = CutAlign.zoomAbout(
                box,
                centroid,
                scale = scale,
                pan = pan + event.calculatePan(),
                newScale = scale * zoomChange
            )
            // The new scale and pan are written back to the shared CanvasZoom holders, which the
            // drawing code and viewedBox both read.
            scaleZoom.scale = newScale
            panZoom.pan = newPan
        }

        /** The canvas box as currently shown, after zoom and pan. */
        fun viewedBox(
            scope: PointerInputScope,
            ratio: CanvasAspectRatio,
            scaleZoom: CanvasZoom,
            panZoom: CanvasZoom
        ): CanvasGeometry.Box {
            // Starts from the box fitted to the layout size and ratio, then applies the current
            // scale and pan from the two CanvasZoom holders.
            return CanvasGeometry.viewed(
                CanvasGeometry.box(
                    scope.size.width,
                    scope.size.height,
                    ratio
                ),
                scaleZoom.scale,
                panZoom.pan.x,
                panZoom.pan.y
            )
        }
    }
}
