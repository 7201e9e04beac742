/*
 * Routes pointer input on the sticker cut screen into one gesture routine and converts between
 * finger positions and photo pixel coordinates. The handler listens only while a mask exists and
 * the busy flag is false. That check is made once, when the pointer block starts and before
 * gesture looping begins. The many shared states, such as pan, zoom, mode, draft and outline, are
 * handed to stickerCutGesture, which reads and writes them. Every conversion in the companion gets
 * the displayed rectangle from stickerCutScreenShown, so touch mapping matches how the mask is
 * laid out.
 */
package app.pritanix.feature.canvas

import android.graphics.PointF
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

class StickerCutScreenPointerHandler(
    private val mask: StickerMask?,
    private val busy: MutableState<Boolean>,
    private val viewModel: StickerStudioViewModel,
    private val inset: Float,
    private val pan: MutableState<Offset>,
    private val angle: State<Float>,
    private val zoom: MutableFloatState,
    private val menuOpen: MutableState<Boolean>,
    private val mode: MutableState<Any?>,
    private val shape: MutableState<Any?>,
    private val draft: MutableState<Any?>,
    private val others: MutableState<Any?>,
    private val runBase: MutableState<Any?>,
    private val autoTapped: MutableState<Any?>,
    private val edge: MutableFloatState,
    private val wandTapped: MutableState<Any?>,
    private val tolerance: MutableFloatState,
    private val outline: MutableState<Any?>,
    private val cursor: MutableState<Any?>,
    private val twist: MutableFloatState,
    private val guides: MutableState<Any?>,
    private val brush: MutableFloatState,
) : PointerInputEventHandler {
    /**
     * If the mask is null or busy is true, this returns at once and no gestures are handled by
     * this run of the block.
     */
    override suspend fun PointerInputScope.invoke() {
        if (mask != null && !busy.value) {
            // The pointer scope reports size in whole pixels. It is turned into a float Size for
            // the geometry helpers.
            val size = this.size.let {  Size(it.width.toFloat(), it.height.toFloat()) }
            // awaitEachGesture runs the block built by stickerCutGesture once per gesture. It
            // starts again after all pointers lift and keeps going until the coroutine is
            // cancelled.
            awaitEachGesture(
                stickerCutGesture(mask, viewModel, size, inset, pan, angle, zoom, menuOpen, mode, shape, draft, others, runBase, autoTapped, edge, wandTapped, tolerance, outline, cursor, twist, guides, brush),
            )
        }
    }

    /**
     * Example at angle 0: the shown rectangle spans x 100 to 500 and the photo is 800 wide. A
     * touch at x 300 gives (300 − 100) / 400 × 800 = 400. A touch at x 50 gives −100, which
     * localPoint returns as is and imagePoint clamps to 0. toScreen runs the same steps in
     * reverse: it scales into the rectangle and then turns by +angle.
     */
    companion object {
        /** A finger location on the displayed mask → the point it covers on
         *  the photo, clamped onto it. */
        fun  imagePoint(
            inset: Float,
            size: Size,
            pointer: Offset,
            pan: MutableState<Offset>,
            zoom: MutableFloatState,
            angle: State<Float>,
            mask: StickerMask,
        ) : PointF = localPoint(inset, size, pointer, pan, zoom, angle, mask).let {  c -> PointF( c.x.coerceIn( 0f, mask.original.width.toFloat() ), c.y.coerceIn( 0f, mask.original.height.toFloat() ) ) }

        /** A finger location → where it stands in the un-rotated mask: the
         *  touch is swung back about the photo's center before it is compared
         *  with the extent. */
        fun  localPoint(
            inset: Float,
            size: Size,
            pointer: Offset,
            pan: MutableState<Offset>,
            zoom: MutableFloatState,
            angle: State<Float>,
            mask: StickerMask,
        ) : Offset { val shown = stickerCutScreenShown(inset, pan, angle, zoom, size, mask); val  rotated = shown.center + turned( - angle.value, pointer - shown.center ); return Offset(
            x = ( rotated.x - shown.left ) / ( shown.right - shown.left ) * mask.original.width,
            y = ( rotated.y - shown.top ) / ( shown.bottom - shown.top ) * mask.original.height,
        ) }

        /** An image point → its place on screen, turned by the current angle
         *  about the photo's center. */
        fun  toScreen(
            size: Size,
            mask: StickerMask,
            inset: Float,
            pan: MutableState<Offset>,
            angle: State<Float>,
            zoom: MutableFloatState,
            point: PointF,
        ) : Offset { val shown = stickerCutScreenShown(inset, pan, angle, zoom, size, mask); val  rotated = Offset(
            x = shown.left + point.x / mask.original.width * ( shown.right - shown.left ),
            y = shown.top + point.y / mask.original.height * ( shown.bottom - shown.top ),
        ).let {  c -> shown.center + turned( angle.value, c - shown.center ) }; return rotated }
    }
}
