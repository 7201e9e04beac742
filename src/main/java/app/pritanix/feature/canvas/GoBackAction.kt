/*
 * Turns each transform-gesture step into new zoom and centre values. The current framing converts
 * the screen pan into photo units, and the stored centre is the midpoint of the rect that framing
 * returns.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

import app.pritanix.domain.drawing.CanvasAspectRatio
import app.pritanix.domain.photo.CanvasPhoto

// Transform gesture on the crop: scales the zoom and pans the crop centre.
internal class CropDragHandler(
    private val photo: CanvasPhoto,
    private val aspectRatio: CanvasAspectRatio,
    private val viewWidth: Float,
    private val viewHeight: Float,
    private val busy: MutableState<Boolean>,
    private val dragging: MutableState<Boolean>,
    private val zoom: MutableFloatState,
    private val centreX: MutableFloatState,
    private val centreY: MutableFloatState,
    private val quarterTurns: MutableIntState,
) : (Offset, Offset, Float, Float) -> Unit {
    override fun invoke(
        centroid: Offset,
        pan: Offset,
        gestureZoom: Float,
        gestureRotation: Float,
    ) {
        // While busy, the whole step is dropped, and zoom and centre stay as they were.
        if (busy.value) return
        dragging.value = false
        // This framing is taken before zoom changes, so the pan is scaled by what was on screen
        // when the step began.
        val before0 = framing(
            photo.widthPx, photo.heightPx,
            zoom.floatValue, centreX.floatValue, centreY.floatValue,
            aspectRatio, quarterTurns.intValue, null,
        )
        // Screen pixels per unit of the photo's normalised coordinates
        val screenPerSourceX = viewWidth / (before0.right - before0.left)
        // Example: viewWidth 1000 over a rect spanning 0.2 to 0.7 gives 2000, so a 100 px pan
        // shifts the centre by 0.05.
        val screenPerSourceY = viewHeight / (before0.bottom - before0.top)
        // Zoom compounds across steps and is clamped, so 4 × 1.5 = 6 becomes 5.
        zoom.floatValue = (zoom.floatValue * gestureZoom).coerceIn(1f, 5f)
        val rect = framing(
            photo.widthPx, photo.heightPx,
            zoom.floatValue,
            centreX.floatValue - pan.x / screenPerSourceX,
            centreY.floatValue - pan.y / screenPerSourceY,
            aspectRatio, quarterTurns.intValue, null,
        )
        // The centre is read back from the returned rect, so any change framing makes to the
        // requested centre is kept.
        centreX.floatValue = (rect.left + rect.right) / 2f
        centreY.floatValue = (rect.top + rect.bottom) / 2f
    }
}
