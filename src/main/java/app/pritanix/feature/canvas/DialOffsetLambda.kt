/*
 * Turns an x position into the pixel offset that places a dial's top-left so the dial sits on the
 * arc at that x.
 */
package app.pritanix.feature.canvas

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

internal class DialOffsetLambda(
    private val x: Float,
    private val size: Float,
    private val target: Any,
    private val pivot: Float,
    private val classId: Int,
) : (Density) -> IntOffset {
    override fun invoke(d: Density) =
        when (classId) {
            0 -> {
                val layout = target as FanPanelLayout
                // This case reads size as dp and subtracts half its pixel width; for example, 40
                // dp at density 2 gives 40 px, so x 200 becomes 160.
                val half = with(d) { size.dp.toPx() } / 2f
                IntOffset(
                    (x - half).roundToInt(),
                    (layout.geometry.y(pivot, x) - half).roundToInt(),
                )
            }
            else -> {
                val geom = target as ArcGeometry
                // This case takes size as pixels already and subtracts it whole from both
                // coordinates.
                IntOffset(
                    (x - size).roundToInt(),
                    (geom.y(pivot, x) - size).roundToInt(),
                )
            }
        }
}
