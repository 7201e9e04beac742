/*
 * Handles each vertical drag step of the center-button swipe. It records the pointer position for
 * velocity, adds the step to the shared offset and reports the upward progress. It buzzes once
 * each time the offset moves past the throw line, and after every step it launches the release
 * animation on lift from the new offset.
 */
package app.pritanix.feature.canvas

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.util.VelocityTracker
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

/**
 * 上滑持续跟手 + 越过投掷线的一次性翻转震动 + 每次位移重排弹簧
 */
internal class CenterToolButtonSwipeFollow(
    private val velocityTracker: VelocityTracker,
    private val dragOffset: Ref.FloatRef,
    private val onSwipeFollow: (Float) -> Unit,
    private val throwAtPx: Float,
    private val isLifted: Ref.BooleanRef,
    private val haptics: HapticFeedback,
    private val scope: CoroutineScope,
    private val lift: Animatable<Float, AnimationVector1D>,
) : (PointerInputChange, Float) -> Unit {

    override fun invoke(
        change: PointerInputChange,
        dragAmount: Float,
    ) {
        // Consuming the change marks it as handled for other pointer handlers in the same pass.
        change.consume()
        velocityTracker.addPosition(change.uptimeMillis, change.position)
        // Screen Y grows downward, so an upward drag of 30px takes the offset from 0 to -30.
        dragOffset.element += dragAmount
        // 向上为正进度,不小于 0
        onSwipeFollow((-dragOffset.element).coerceAtLeast(0f))
        // 越过投掷线：一次性震动，反向重置
        val nowLifted = dragOffset.element <= -throwAtPx
        // Only a change of state gets through, so with throwAtPx 100 the haptic fires when the
        // offset first reaches -100. Dropping back above that line clears the flag, and crossing
        // it again fires once more.
        if (nowLifted != isLifted.element) {
            isLifted.element = nowLifted
            if (nowLifted) {
                haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
            }
        }
        // 每次位移都重排弹簧
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            swipeReleaseAnimation(lift, dragOffset, throwAtPx)
        }
    }
}
