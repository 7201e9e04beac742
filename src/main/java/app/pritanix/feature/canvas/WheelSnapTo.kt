/*
 * A suspend block that jumps the wheel straight to `to` without animating; it ignores its scope
 * argument.
 */
package app.pritanix.feature.canvas

import androidx.compose.animation.core.Animatable
import kotlinx.coroutines.CoroutineScope

internal class WheelSnapTo(
    private val wheel: Animatable<Float, *>,
    private val to: Float,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = wheel.snapTo(to)
}
