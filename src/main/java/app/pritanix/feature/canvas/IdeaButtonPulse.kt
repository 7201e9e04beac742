package app.pritanix.feature.canvas

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

/**
 * A soft spring pulse on [spin]: snaps to 0.9× and springs back to 1.
 */
private suspend fun pulse(spin: Animatable<Float, AnimationVector1D>) {
  spin.snapTo(0.9f)
  // A damping ratio of 0.4 is under 1, so the scale overshoots 1 before settling.
  spin.animateTo(1f, spring(0.4f))
}
