/*
 * Returns the rounded top-left pixel offset that centres a square of side size on the arc point at
 * x and geometry.y(angle, x).
 */
package app.pritanix.feature.canvas

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import kotlin.jvm.functions.Function1
import kotlin.math.roundToInt

class RadialArcOffsetSecond(
    private val x: Float,
    private val size: Dp,
    private val geometry: ArcGeometry,
    private val angle: Float,
    private val density: Density,
) : Function1<Density, IntOffset> {

    override fun invoke(d: Density): IntOffset {
        // size is turned into pixels with the stored density; for 10.dp at density 3, halfPx is
        // 15.
        val halfPx = with(density) { size.toPx() } / 2f
        return IntOffset(
            (x - halfPx).roundToInt(),
            (geometry.y(angle, x) - halfPx).roundToInt(),
        )
    }
}
