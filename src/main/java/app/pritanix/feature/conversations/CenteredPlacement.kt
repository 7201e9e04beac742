/*
 * Builds a placement block that centers a placeable on a state-held rectangle's center, clamped
 * within the given bounds.
 */
package app.pritanix.feature.conversations

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.Placeable
import kotlin.math.roundToInt

/**
 * Example: width 100, maxWidth 300 and center x 20 give 20 − 50 = −30, clamped to 0; oversized
 * content is pinned at 0.
 */
internal fun centeredPlacement(
    placeable: Placeable,
    maxWidth: Int,
    maxHeight: Int,
    centerState: State<Rect>,
): Placeable.PlacementScope.() -> Unit = {
    val center = centerState.value.center
    val x =
        (center.x.roundToInt() - placeable.width / 2)
            .coerceIn(0, (maxWidth - placeable.width).coerceAtLeast(0))
    val y =
        (center.y.roundToInt() - placeable.height / 2)
            .coerceIn(0, (maxHeight - placeable.height).coerceAtLeast(0))
    placeable.place(x, y)
}
