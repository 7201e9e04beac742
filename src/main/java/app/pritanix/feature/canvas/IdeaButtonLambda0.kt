/*
 * Click handler that runs the caller's action first, then launches a spin animation in the given
 * scope.
 */
package app.pritanix.feature.canvas

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class IdeaButtonLambda0(
  private val `$onClick`: () -> Unit,
  private val `$scope`: CoroutineScope,
  private val `$turn`: Animatable<Float, AnimationVector1D>,
) : Function0<Unit> {
  public override operator fun invoke() {
    `$onClick`()
    `$scope`.launch {
      // Snapping to 0 first means a click during a spin starts a fresh full 0→360 turn lasting 500
      // ms.
      `$turn`.snapTo(0f)
      `$turn`.animateTo(360f, tween(500))
    }
  }
}
