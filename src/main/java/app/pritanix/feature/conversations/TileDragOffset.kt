package app.pritanix.feature.conversations

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

/**
 * Offset of the drag overlay: the pointer [position] shifted back by [gestureStartX] and
 * [gestureStartY], and by [dragSourceInset] on both axes.
 */
private fun tileDragOffset(
    position: Offset,
    gestureStartX: Float,
    dragSourceInset: Float,
    gestureStartY: Float,
): Density.() -> IntOffset = {
    IntOffset(
        (position.x - gestureStartX - dragSourceInset).roundToInt(),
        (position.y - gestureStartY - dragSourceInset).roundToInt(),
    )
}
