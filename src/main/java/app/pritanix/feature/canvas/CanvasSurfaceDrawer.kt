/*
 * Draws one frame of the canvas. It fits a box to the aspect ratio, applies zoom and pan, and
 * paints the background. It then draws the sticker frames, the centre guides, the drag marker and
 * a border. drawnFlags[0] is shared with the caller, and this method only ever sets it to true:
 * once the GPU feed is seen showing the same bitmap, the background is no longer painted here.
 * After drawing, a Choreographer callback is posted so that onFrameReady runs on the next frame,
 * at most once per canvas key and size pair held in lastKey.
 */
package app.pritanix.feature.canvas

import android.view.Choreographer

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.AndroidPath
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.domain.drawing.CanvasAspectRatio
import app.pritanix.domain.drawing.CanvasGeometry
import app.pritanix.domain.drawing.Sticker

import java.util.concurrent.atomic.AtomicReference

import kotlin.Pair
import kotlin.Unit
import kotlin.math.roundToInt

/**
 * Draws the current canvas frame and installs the frame-ready callback for newly visible surfaces.
 */
internal class CanvasSurfaceDrawer(
    private val aspectRatio: CanvasAspectRatio,
    private val feed: GpuCanvasFeed?,
    private val bitmap: ImageBitmap?,
    private val drawnFlags: BooleanArray,
    private val stickers: List<Sticker>,
    private val selectedSticker: () -> Sticker?,
    private val canvasKey: String,
    private val lastKey: AtomicReference<String>,
    private val scaleZoom: CanvasZoom,
    private val panZoom: CanvasZoom,
    private val showBackground: MutableState<Boolean>,
    private val explicitBitmap: ImageBitmap?,
    private val fallbackBitmap: MutableState<ImageBitmap?>,
    private val useFallback: Boolean,
    private val activeSticker: Sticker?,
    private val loadedImages: Map<String, ImageBitmap>,
    private val showGuides: MutableState<Boolean>,
    private val dragPoint: MutableState<Pair<Offset, Int>?>,
    private val canvasSize: MutableState<IntSize>,
    private val onFrameReady: (String, IntSize) -> Unit,
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        val box = CanvasGeometry.box(scope.size.width, scope.size.height, aspectRatio)
        // Everything below uses view rather than box, so the frame, stickers and guides all follow
        // scaleZoom.scale and panZoom.pan.
        val view = CanvasGeometry.viewed(box, scaleZoom.scale, panZoom.pan.x, panZoom.pan.y)
        val x = view.left
        val y = view.top
        val w = view.width
        val h = view.height
        // The 18f corner radius is in raw pixels, not dp, and it matches the border drawn at the
        // end. The same path serves both as the outside clip and as the inside clip.
        val clip = AndroidPath().apply {
            addRoundRect(
                RoundRect(
                    left = x,
                    top = y,
                    right = x + w,
                    bottom = y + h,
                    cornerRadius = CornerRadius(18f)
                )
            )
        }

        // The rect has exactly the box's bounds, so the Difference clip leaves only the four
        // corner slivers outside the rounding. Those slivers are painted in the background colour.
        scope.clipPath(clip, ClipOp.Difference) { drawRect(NibiColors.Background, Offset(x, y), Size(w, h)) }
        // The feed counts as showing the background only when it is shown and shownBackground's
        // second element is the very same bitmap instance, since === compares identity rather than
        // equality.
        if (showBackground.value && feed != null &&
            feed.shown && feed.shownBackground?.second === bitmap
        ) {
            drawnFlags[0] = true
        }
        // The whole scope is filled only while the feed is not supplying the background.
        if (!drawnFlags[0]) scope.drawRect(NibiColors.Background)
        scope.clipPath(clip) {
            if (!drawnFlags[0]) {
                // explicitBitmap wins whenever it is present, whatever showBackground says, and
                // fallbackBitmap comes next. The raw bitmap is used only when the background is
                // hidden and useFallback is set. For example, with showBackground true and both
                // explicit and fallback null, the result is null and a plain rect is drawn even if
                // bitmap is non-null.
                val background = when {
                    showBackground.value && explicitBitmap != null -> explicitBitmap
                    showBackground.value && fallbackBitmap.value != null -> fallbackBitmap.value
                    !showBackground.value && explicitBitmap != null -> explicitBitmap
                    !showBackground.value && fallbackBitmap.value != null -> fallbackBitmap.value
                    !showBackground.value && useFallback -> bitmap
                    else -> null
                }
                if (background != null) {
                    // Offset and size are rounded to whole pixels, so the image may be stretched
                    // to fit the box.
                    drawImage(
                        background,
                        dstOffset = IntOffset(x.roundToInt(), y.roundToInt()),
                        dstSize = IntSize(w.roundToInt(), h.roundToInt())
                    )
                } else {
                    drawRect(NibiColors.Background, Offset(x, y), Size(w, h))
                }
            }
        }

        // If activeSticker is null, each id is compared with null, so every sticker with a
        // non-null id gets an unselected frame.
        stickers.forEach { sticker ->
            if (
                sticker.stickerId != activeSticker?.stickerId
            ) {
                CutAlign.drawPlacementFrame(
                    scope,
                    view,
                    sticker,
                    false,
                )
            }
        }
        // The selected frame is drawn only when there is content to show: a shape, some text, or
        // an image already present in loadedImages under its imageId.
        selectedSticker()?.let { sticker ->
            val ready = sticker.shape != null ||
                sticker.text != null ||
                loadedImages.containsKey(sticker.imageId)
            if (ready) {
                CutAlign.drawPlacementFrame(
                    scope,
                    view,
                    sticker,
                    true,
                )
            }
            // The centre is compared with 0.5, so it is treated as relative to the box. For
            // example, center.x = 0.52 gives |0.02| <= 0.025, which sets horizontal and draws a
            // vertical line at x + w / 2.
            if (showGuides.value) {
                val center = sticker.center
                val tolerance = 0.025f
                val horizontal = kotlin.math.abs(center.x - 0.5f) <= tolerance
                val vertical = kotlin.math.abs(center.y - 0.5f) <= tolerance
                val guideColor = NibiColors.Moss.copy(alpha = 0.8f)
                val strokePx = with(scope) { 1f.dp.toPx() }
                if (horizontal) {
                    val gx = x + w * 0.5f
                    scope.drawLine(
                        guideColor,
                        start = Offset(gx, y),
                        end = Offset(gx, y + h),
                        strokeWidth = strokePx
                    )
                }
                if (vertical) {
                    val gy = y + h * 0.5f
                    scope.drawLine(
                        guideColor,
                        start = Offset(x, gy),
                        end = Offset(x + w, gy),
                        strokeWidth = strokePx
                    )
                }
            }
        }
        // The marker is a 34dp circle placed 96dp above the touch point and clamped to at least
        // radius + 4dp from the top. At density 1, a touch at y = 100 gives 4, which is below 38,
        // so markerY becomes 38. A small ring is also drawn at the actual touch point.
        dragPoint.value?.let { (touchPoint, markerColor) ->
            val radius = with(scope) { 34f.dp.toPx() }
            val requestedY = touchPoint.y - with(scope) { 96f.dp.toPx() }
            val edgeMargin = radius + with(scope) { 4f.dp.toPx() }
            val markerY = if (requestedY < edgeMargin) edgeMargin else requestedY
            val marker = Offset(touchPoint.x, markerY)
            scope.drawCircle(Color(markerColor), radius, marker)
            scope.drawCircle(
                Color.White, radius, marker, style = Stroke(with(scope) { 5f.dp.toPx() })
            )
            scope.drawCircle(
                Color(0x66000000), radius + with(scope) { 3f.dp.toPx() },
                marker, style = Stroke(with(scope) { 1f.dp.toPx() })
            )
            scope.drawCircle(
                Color(0x99000000), with(scope) { 5f.dp.toPx() },
                touchPoint, style = Stroke(with(scope) { 2f.dp.toPx() })
            )
        }
        scope.drawRoundRect(
            Color(0x22000000), Offset(x, y),
            Size(w, h), cornerRadius = CornerRadius(18f), style = Stroke(1f)
        )
        val size = canvasSize.value
        val nextKey = "$canvasKey:${size.width}x${size.height}"
        // getAndSet runs only after the earlier conditions pass, because && short-circuits. It
        // stores the new key, for example "abc:1080x1920", and the callback is posted only if the
        // stored key differed, so a repeated key or size posts nothing.
        if (showBackground.value && drawnFlags[0] && feed != null && feed.shown &&
            size != IntSize.Zero && lastKey.getAndSet(nextKey) != nextKey
        ) Choreographer.getInstance().postFrameCallback(
            DrawingSurfaceFrameCallback(
                onFrame = onFrameReady,
                key = canvasKey,
                size = size
            )
        )
    }
}
