/*
 * Places a 32 dp box centred on a point of an arc, taking the point's x from the newest list entry
 * and its y from the geometry.
 */
package app.pritanix.feature.canvas

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

internal class ArcOffsetLambda(
    private val list: ArrayList<Float>,
    private val geometry: ArcGeometry,
    private val radius: Float,
    private val density: Density,
) : (Density) -> IntOffset {
    override fun invoke(density2: Density): IntOffset {
        val offsetAt = list.last()

        // Half the box is subtracted on each axis; at density 2, 32 dp is 64 px, so the corner
        // sits 32 px up and left of the point.
        return IntOffset(
            x = with(density) { 32.dp.toPx() }.let { offsetAt - (it / 2f) }.roundToInt(),
            y = with(density) { 32.dp.toPx() }.let { geometry.y(radius, offsetAt) - (it / 2f) }.roundToInt(),
        )
    }
}
