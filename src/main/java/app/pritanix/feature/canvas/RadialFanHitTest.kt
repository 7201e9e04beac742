/*
 * A predicate over FanRow. Both animation maps must hold every row it is given, because getValue
 * throws on a missing key. The value in the second map is read as dp and turned into pixels with
 * the pointer scope's density.
 */
package app.pritanix.feature.canvas

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.unit.dp
import kotlin.math.abs

/**
 * 环形菜单按下时判定是否命中某一行:该行的显现进度须过半,
 * 且落点纵坐标与弧线在落点横坐标处的纵坐标相差小于 PaletteReach。
 */
private class RadialFanHitTest(
    private val change: PointerInputChange,
    private val geometry: ArcGeometry,
    private val pointerCoroutine: AwaitPointerEventScope,
    private val startAnimations: LinkedHashMap<FanRow, Animatable<Float, AnimationVector1D>>,
    private val reachPx: Float,
    private val endAnimations: LinkedHashMap<FanRow, Animatable<Float, AnimationVector1D>>,
) : (FanRow) -> Boolean {

    override fun invoke(row: FanRow): Boolean {
        val animValue = startAnimations.getValue(row).value
        // The && short-circuits, so a row at 0.5 or below is rejected without reading the
        // geometry.
        return animValue > 0.5f && run {
            val touchY = change.position.y
            // For example, reachPx 120 with an end value of 20dp at density 2 gives a drift of 80.
            val drift = reachPx - with(pointerCoroutine) { endAnimations.getValue(row).value.dp.toPx() }
            abs(touchY - geometry.y(drift, change.position.x)) < with(pointerCoroutine) { PaletteReach.toPx() }
        }
    }
}
