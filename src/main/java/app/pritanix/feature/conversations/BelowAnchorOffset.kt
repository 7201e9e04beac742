package app.pritanix.feature.conversations

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

/**
 * Offset that puts content at the left edge of [anchor], [gap] below its bottom.
 */
private fun belowAnchorOffset(
    anchor: Rect,
    gap: Float,
): Density.() -> IntOffset = {
    IntOffset(anchor.left.roundToInt(), (anchor.bottom + gap).roundToInt())
}
