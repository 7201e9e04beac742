/*
 * Settles the wheel once the user lets go, and animateTo suspends until the spring ends or is
 * cancelled.
 */
package app.pritanix.feature.canvas

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

/**
 * 把环盘归位到最近的档:取 selectedItem 所在槽位离当前转角最近的等效角,
 * 用弹簧动画转过去,不改 selectedItem。
 */
internal suspend fun snapRadialFan(
    wheel: Animatable<Float, AnimationVector1D>,
    selectedItem: Int,
    items: List<WheelItem>,
) {
    val target = nearestTurn(wheel.value, selectedItem, items.size)
    // A damping ratio below 1 lets the wheel overshoot a little before it comes to rest.
    val spec = spring<Float>(dampingRatio = 0.85f, stiffness = 500f)
    wheel.animateTo(
        targetValue = target,
        animationSpec = spec,
    )
}
