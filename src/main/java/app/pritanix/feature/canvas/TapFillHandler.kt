/*
 * Turns a completed tap into a fill request. It waits for a down and an up, then applies a
 * stylus-first rule through the shared penDrew flag. It maps the tap through the current zoom and
 * pan to a normalized picture point, and passes that point with a slop fraction to onFill. penDrew
 * is a one-element array, so the flag outlives each tap and the caller that passed it in also sees
 * it change.
 */
package app.pritanix.feature.canvas

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.unit.dp
import app.pritanix.domain.drawing.CanvasAspectRatio
import app.pritanix.domain.drawing.CanvasGeometry
import app.pritanix.domain.drawing.NormalizedPoint

internal class TapFillHandler(
    private val penDrew: BooleanArray,
    private val aspectRatio: CanvasAspectRatio,
    private val onFill: (NormalizedPoint, Float) -> Unit,
    private val scale: CanvasZoom,
    private val pointerScope: PointerInputScope,
    private val pan: CanvasZoom,
) {
    suspend fun AwaitPointerEventScope.onTap() {
        val down = awaitFirstDown()
        val fromStylus = down.type == PointerType.Stylus || down.type == PointerType.Eraser
        // A cancelled gesture returns null, so nothing fills and penDrew stays unchanged.
        val up = waitForUpOrCancellation(PointerEventPass.Main) ?: return
        // Once a stylus has tapped, finger taps no longer fill.
        if (!fromStylus && penDrew[0]) return
        if (fromStylus) penDrew[0] = true
        val pos = up.position
        // Four dp of slop, as a fraction of the zoomed picture width.
        val zoom = scale.scale
        val boxWidth =
            CanvasGeometry.box(
                pointerScope.size.width.toFloat(),
                pointerScope.size.height.toFloat(),
                aspectRatio,
            ).width * zoom
        // For example, 4 dp at density 2 is 8 px, and a 400 px box zoomed 2× is 800 px, so the
        // slop is 0.01 of the picture width; a zero-width box gives 0 instead of dividing by zero.
        val slopPx = if (boxWidth > 0f) with(pointerScope) { 4.dp.toPx() } / boxWidth else 0f
        // Map the tap through the current zoom and pan to a normalized
        // point on the picture.
        val box =
            CanvasGeometry.viewed(
                CanvasGeometry.box(pointerScope.size.width.toFloat(), pointerScope.size.height.toFloat(), aspectRatio),
                scale.scale,
                pan.pan.x,
                pan.pan.y,
            )
        val point =
            NormalizedPoint(
                x = (pos.x - box.left) / box.width,
                y = (pos.y - box.top) / box.height,
            )
        onFill(point, slopPx)
    }
}
