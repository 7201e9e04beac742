package app.pritanix.feature.canvas

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalDensity
import app.pritanix.domain.drawing.NormalizedPoint
import app.pritanix.domain.drawing.ShapeKind
import app.pritanix.domain.drawing.Shapes
import app.pritanix.domain.drawing.Sticker
import kotlinx.coroutines.flow.update
import kotlin.math.cos
import kotlin.math.sin

/** Changes the sticker in hand by [transform], as its handles do. */
internal fun CanvasViewModel.place(transform: (Sticker) -> Sticker) {
    _uiState.update { state -> state.copy(activeSticker = state.activeSticker?.let(transform)) }
}

/** The stretch handle: the shape in hand scaled by [x] along its width and [y] along its height. */
fun CanvasViewModel.stretchShape(x: Float, y: Float) = place { FrameWheelKtExternalSyntheticLambda11(x, y, 1).invoke(it) as Sticker }

/**
 * Drags end [end] of the line in hand (0 the start, 1 the finish) to [point]; the other end stays
 * where it is and the ends keep their order, so the line does not flip while dragging.
 */
fun CanvasViewModel.moveLineEnd(end: Int, point: NormalizedPoint) {
    val state = _uiState.value
    val sticker = state.activeSticker ?: return
    if (sticker.shape?.kind != ShapeKind.LINE) return
    val ratio = state.draft.background.aspectRatio.ratio
    val radians = Math.toRadians(sticker.rotationDegrees.toDouble())
    // The fixed end sits half the length from the centre, on the far side from the dragged one.
    val halfLength = (if (end == 0) 1f else -1f) * sticker.width / 2f
    val other = NormalizedPoint(
        cos(radians).toFloat() * halfLength + sticker.center.x,
        halfLength * sin(radians).toFloat() * ratio + sticker.center.y,
    )
    val placement = Shapes.placement(ShapeKind.LINE, if (end == 0) point else other, if (end == 0) other else point, ratio) ?: return
    place { it.copy(center = placement.center, width = placement.width, rotationDegrees = placement.rotationDegrees) }
}

/**
 * The handles of the shape in hand, laid over the page: a line's two ends, or the stretch handle
 * at another shape's corner.
 */
@Composable
internal fun ShapeHandles(state: CanvasUiState, viewModel: CanvasViewModel) {
    val sticker = state.activeSticker ?: return
    val shape = sticker.shape ?: return
    val ratio = state.draft.background.aspectRatio.ratio
    BoxWithConstraints(Modifier.aspectRatio(ratio)) {
        val density = LocalDensity.current
        val pageWidth = with(density) { maxWidth.toPx() }
        val pageHeight = with(density) { maxHeight.toPx() }
        val centre = Offset(sticker.center.x * pageWidth, sticker.center.y * pageHeight)
        val halfWidth = sticker.width * pageWidth / 2f
        // Heights are measured in page widths, as the sticker's width is.
        val halfHeight = halfWidth / sticker.aspectRatio
        val radians = Math.toRadians(sticker.rotationDegrees.toDouble())
        val c = cos(radians).toFloat()
        val s = sin(radians).toFloat()
        fun turned(x: Float, y: Float) = Offset(centre.x + x * c - y * s, centre.y + x * s + y * c)
        fun onPage(at: Offset) = NormalizedPoint((at.x / pageWidth).coerceIn(0f, 1f), (at.y / pageHeight).coerceIn(0f, 1f))
        Box {
            if (shape.kind == ShapeKind.LINE) {
                for (end in 0..1) {
                    val at = turned(if (end == 0) -halfWidth else halfWidth, 0f)
                    CutAlign.LineEndpointHandle(at, at, { viewModel.moveLineEnd(end, onPage(it)) }, {})
                }
            } else {
                CutAlign.ShapeStretchHandle(
                    turned(halfWidth, halfHeight), sticker.rotationDegrees, halfWidth, halfHeight, false,
                    { x, y -> viewModel.stretchShape(x, y) }, {},
                )
            }
        }
    }
}
