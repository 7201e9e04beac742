package app.pritanix.feature.conversations

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect

/**
 * Records the latest drag position and reports which page edge the dragged tile is near:
 * -1 for the left edge, 1 for the right edge, 0 for neither.
 */
private fun tileDragSide(
    dragPosition: MutableState<Offset?>,
    grabOffset: MutableState<Offset>,
    sourceRect: Rect,
    edgeMargin: Float,
    containerWidth: Float,
    onSideChange: (Int) -> Unit,
): (Offset) -> Unit = { position ->
    dragPosition.value = position
    val side =
        (position.x + (grabOffset.value.x + sourceRect.left))
            .let {
                // Side is judged on the tile's x within the container (position plus grab offset
                // plus source left). With margin 48 and width 1000: x 20 gives -1, x 960 gives 1,
                // x 500 gives 0.
                when {
                    it < edgeMargin -> -1
                    it > containerWidth - edgeMargin -> 1
                    else -> 0
                }
            }
    onSideChange(side)
}
