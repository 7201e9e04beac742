/*
 * Packs several unrelated callbacks into one class. Each instance carries a float, two captured
 * objects and a kind code, and invoke casts its argument and the captured objects to the types
 * that kind expects. Kind 0 measures a fan row's apex from an edge, kind 1 steps an animation by
 * one frame, kind 2 drives a scroll from an animation, kind 3 draws a rotated bitmap over content,
 * and kind 4 places a thumb. Any other code remaps a point. The primary constructor accepts any
 * objects, so a mismatch between kind and captured types shows up only as a failed cast in invoke.
 */
package app.pritanix.feature.canvas

import androidx.compose.animation.core.AnimationScope
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.foundation.gestures.UpdatableAnimationState
import androidx.compose.material3.ThumbNode
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.AndroidImageBitmap
import androidx.compose.ui.graphics.BlendModeColorFilter
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.node.LayoutNodeDrawScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import app.pritanix.core.drawing.FrameMuseumD
import kotlin.jvm.internal.Ref
import kotlin.math.roundToLong

// One Function1 shared by several small lambdas: `kind` picks the body, and
// `scalar`, `first` and `second` hold what that body captured.
internal class FanPanelMotionLambda(
    private val scalar: Float,
    private val first: Any?,
    private val second: Any?,
    private val kind: Byte,
) : Function1<Any?, Any?> {
    /**
     * Builds a kind 1 frame callback, storing durationScale in scalar.
     */
    constructor(
        state: UpdatableAnimationState,
        durationScale: Float,
        onDelta: (Float) -> Unit,
    ) : this(durationScale, state, onDelta, 1)

    /**
     * Builds a kind 4 placement callback, storing the fallback offset in scalar.
     */
    constructor(
        placeable: Placeable,
        node: ThumbNode,
        offset: Float,
    ) : this(offset, placeable, node, 4)

    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(arg: Any?): Any? {
        when (kind.toInt()) {
            0 -> {
                // Distance from the given edge to the row's animated apex, in px.
                val density = first as Density
                val motion = second as FanRowMotion
                val row = arg as FanRow
                // scalar is the edge position in px, and the apex is converted from dp: with an
                // edge at 500 px, an apex of 40 dp and density 2, the result is 420.
                return scalar - with(density) { motion.apexes.getValue(row).value.dp.toPx() }
            }
            1 -> {
                // One animation frame: advance the spec towards zero and report
                // the consumed delta.
                val animationState = first as UpdatableAnimationState
                val onDelta = second as (Float) -> Unit
                val frameTime = arg as Long
                var lastFrameTime = animationState.lastFrameTime
                // Long.MIN_VALUE marks that no frame has been seen yet; the first frame records
                // its own time, so the elapsed time is zero.
                if (lastFrameTime == Long.MIN_VALUE) {
                    animationState.lastFrameTime = frameTime
                    lastFrameTime = frameTime
                }
                val startValue = animationState.value
                val initialValue = AnimationVector1D(startValue)
                val targetValue = UpdatableAnimationState.ZeroVector
                // A scale of zero uses the spec's whole duration, so the value lands on the target
                // in one frame. Otherwise the elapsed nanos are divided by the scale, so a scale
                // of 2 halves the play time.
                val playTime = if (scalar == 0.0f) {
                    animationState.vectorizedSpec.getDurationNanos(
                        AnimationVector1D(startValue),
                        targetValue,
                        animationState.lastVelocity,
                    )
                } else {
                    ((frameTime - lastFrameTime) / scalar).roundToLong()
                }
                // The spec restarts each frame from the current value and last velocity, so
                // playTime counts from the previous frame, not from the start of the animation.
                val newValue = animationState.vectorizedSpec.getValueFromNanos(
                    playTime,
                    initialValue,
                    targetValue,
                    animationState.lastVelocity,
                ).value
                animationState.lastVelocity = animationState.vectorizedSpec.getVelocityFromNanos(
                    playTime,
                    initialValue,
                    targetValue,
                    animationState.lastVelocity,
                )
                animationState.lastFrameTime = frameTime
                // Delta is old minus new: going from 100 to 80 reports 20 to onDelta.
                val delta = animationState.value - newValue
                animationState.value = newValue
                onDelta(delta)
                return Unit
            }
            2 -> {
                // Scrolls by the animation's progress, clamped to the target,
                // and cancels once the scroll stops consuming it.
                val previous = first as Ref.FloatRef
                val scrollScope = second as ScrollScope
                val animation = arg as AnimationScope<Float, AnimationVector1D>
                var current = 0.0f
                // scalar is the target: the animated value is capped at it on whichever side it
                // lies, and a target of zero leaves current at 0.
                if (scalar > 0.0f) {
                    current = animation.value
                    if (current > scalar) {
                        current = scalar
                    }
                } else if (scalar < 0.0f) {
                    current = animation.value
                    if (current < scalar) {
                        current = scalar
                    }
                }
                val delta = current - previous.element
                // Cancels when the scroll consumed less than asked or when the value had to be
                // clamped. For example, target 50, value 55 and previous 40 give current 50 and
                // delta 10, and the animation is cancelled because 50 ≠ 55.
                if (delta != scrollScope.scrollBy(delta) || current != animation.value) {
                    animation.cancelAnimation()
                }
                // previous advances by the requested delta, not by what scrollBy returned.
                previous.element += delta
                return Unit
            }
            3 -> {
                // Content, then the bitmap shifted right and turned 45 degrees.
                val bitmap = first as AndroidImageBitmap
                val filter = second as BlendModeColorFilter
                val drawScope = arg as LayoutNodeDrawScope
                drawScope.drawContent()
                // The rotation about the origin happens in the already translated space, so the
                // bitmap pivots around the point (scalar, 0) of the draw area.
                drawScope.withTransform({
                    translate(scalar, 0.0f)
                    rotate(45.0f, Offset.Zero)
                }) {
                    drawImage(bitmap, colorFilter = filter)
                }
                return Unit
            }
            4 -> {
                val placeable = first as Placeable
                val node = second as ThumbNode
                val placementScope = arg as Placeable.PlacementScope
                val offsetAnim = node.offsetAnim
                with(placementScope) {
                    // Uses offsetAnim's value when it is set and scalar otherwise. The float is
                    // truncated toward zero, and placeRelative mirrors x in right-to-left layouts.
                    placeable.placeRelative((offsetAnim?.value ?: scalar).toInt(), 0)
                }
                return Unit
            }
            else -> {
                // Scales the point by `u`, stretching x past 0.6 by `scalar`.
                val map = first as (Float, Float) -> FrameMuseumD.Pt
                val u = (second as FrameMuseumD.Nouveau).u
                val pt = arg as FrameMuseumD.Pt
                val x = pt.x
                // An x at or below 0.6 is unchanged. Above 0.6 the excess is multiplied by scalar,
                // so x = 0.8 with scalar 2 becomes 1.0 before both coordinates are multiplied by
                // u. A NaN x takes the stretching branch.
                return map((if (!(x <= 0.6f)) (x - 0.6f) * scalar + 0.6f else x) * u, pt.y * u)
            }
        }
    }
}
