package app.pritanix.feature.canvas

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Cancels a throw in `CanvasScreen`. Unless [inFlight] is set, it animates [pick] back to rest.
 */
internal class CarouselSnapAction(
    private val scope: CoroutineScope,
    private val inFlight: MutableState<Boolean>,
    private val pick: Animatable<Float, AnimationVector1D>,
) : () -> Unit {
    /**
     * Tapping during a throw is ignored, so the snap never interrupts the throw's own motion of
     * pick.
     */
    override fun invoke() {
        if (inFlight.value) return
        // Launched so invoke returns at once; starting animateTo cancels any animation already
        // running on pick.
        scope.launch { pick.animateTo(0f) }
    }
}
