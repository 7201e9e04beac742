/*
 * Turns an upward swipe on the center button into Compose's vertical drag detector. A single
 * invoke creates the drag offset, the lift flag and the velocity tracker, then hands these same
 * instances to the start, follow, end and cancel handlers, so all four read and write one shared
 * gesture state.
 */
package app.pritanix.feature.canvas

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.util.VelocityTracker
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * 中心按钮上滑手势:按下时重置跟手状态,拖动期间由
 * [CenterToolButtonSwipeFollow] 持续跟手,松手与取消各自收尾。
 */
internal class CenterToolButtonSwipe(
    private val throwAtPx: Float,
    private val flingPx: Float,
    private val scope: CoroutineScope,
    private val onSwipeUp: () -> Unit,
    private val onSwipeCancel: () -> Unit,
    private val lift: Animatable<Float, AnimationVector1D>,
    private val onSwipeFollow: (Float) -> Unit,
    private val haptics: HapticFeedback,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // These are Ref holders so that the separate handler objects can all change one shared
        // offset and flag, which a local val captured by value could not allow.
        val dragOffset = Ref.FloatRef()
        val isLifted = Ref.BooleanRef()
        val velocityTracker = VelocityTracker()
        // The detector loops over gestures inside this one invoke, so these three objects live on
        // from one drag to the next instead of being created again for each gesture.
        detectVerticalDragGestures(
            onDragStart = swipeDragStart(dragOffset, isLifted, velocityTracker),
            onDragEnd = CenterToolButtonSwipeDragEnd(
                velocityTracker, dragOffset, throwAtPx, flingPx, scope, onSwipeUp, onSwipeCancel, lift
            ),
            onDragCancel = swipeDragCancel(scope, onSwipeCancel, lift),
            onVerticalDrag = CenterToolButtonSwipeFollow(
                velocityTracker, dragOffset, onSwipeFollow, throwAtPx, isLifted, haptics, scope, lift
            ),
        )
    }
}
