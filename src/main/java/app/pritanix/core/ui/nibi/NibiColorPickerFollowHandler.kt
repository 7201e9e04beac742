/*
 * Animates a float toward each value it is invoked with and copies every animation frame into the
 * hue state. It does nothing while the tone flag is true.
 */
package app.pritanix.core.ui.nibi

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

// Animates toward the released value unless the flag state is set.
internal class NibiColorPickerFollowHandler(private val scope: CoroutineScope, private val tone: MutableState<Boolean>, private val animatable: Animatable<Float, AnimationVector1D>, private val hue: MutableFloatState) : (Float) -> Unit {
    override fun invoke(it: Float) {
                  // UNDISPATCHED starts the animation at once in the caller's frame and runs it
                  // there until its first suspension.
                  if (!tone.value) scope.launch(start = CoroutineStart.UNDISPATCHED) {
                     animatable.animateTo(it) { hue.floatValue = value }
                  }
               }
}
