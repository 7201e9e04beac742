/*
 * Finishes a vertical drag: reads the tracked y velocity, decides whether the gesture is a fling
 * up, animates the offset back to 0 and then calls exactly one of the two callbacks.
 */
package app.pritanix.feature.canvas

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.unit.Velocity

import com.android.billingclient.api.zzdw

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Suppress("unused")
class CenterToolButtonFlingLambda(
    val velocityTracker: zzdw,val offsetRef: Ref.FloatRef,val flingThreshold: Float,
    val flingVelocity: Float,val scope: CoroutineScope,val onFlingUp: () -> Unit,val onFlingDown: () -> Unit,
    val offsetAnimatable: Animatable<Float, AnimationVector1D>
) : () -> Unit{

    /**
     * Float.MAX_VALUE is passed for both axes of the bound given to calculateVelocity, and only
     * the y part is kept.
     */
    override fun invoke(): Unit {
        val vy = velocityTracker.calculateVelocity(Velocity(Float.MAX_VALUE, Float.MAX_VALUE)).y
        // && binds tighter than ||. With threshold 100 and flingVelocity 500: offset -120 and vy
        // 200 gives up, offset -30 and vy -600 gives up, offset -30 and vy -100 gives down, and
        // any offset of 0 or more gives down.
        val flingUp = offsetRef.element <= -flingThreshold && vy < flingVelocity ||
                        offsetRef.element < 0f && vy <= -flingVelocity
        // launch returns at once, so the callback below runs while the return to 0 is still
        // animating.
        scope.launch { offsetAnimatable.animateTo(0f) }
        if (flingUp) onFlingUp() else onFlingDown()
    }
}
