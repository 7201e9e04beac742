/*
 * Turns a centre point and a Dp size into the top-left IntOffset that places a box of that size
 * centred on the point.
 */
package app.pritanix.feature.canvas

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset

import kotlin.math.roundToInt

@Suppress("unused")
class IntOffsetLambda(
    val size: Dp,val centerX: Float,val centerY: Float
) : (Density) -> IntOffset{

    override fun invoke(p0: Density): IntOffset {
        val half = with(p0) { size.toPx() / 2f }
        // At density 2, size 48.dp is 96 px, so half is 48. A centre of (200, 150) then gives
        // (152, 102), with each axis rounded to the nearest integer.
        return IntOffset((centerX - half).roundToInt(), (centerY - half).roundToInt())
    }
}
