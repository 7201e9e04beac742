/*
 * Packs a SwipeHint call into a function object that takes a GapComposer and an Int, keeping the
 * box scope, click handler, size, direction and visibility so the call can run later with a
 * composer.
 */
package app.pritanix.feature.conversations

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.updateChangedFlags

class SwipeHintLambda(
  val scope: BoxScope,
  val onClick: () -> Unit,
  val size: Float,
  val clockwise: Boolean,
  val visible: Boolean,
  val changedFlags: Int,
) : (GapComposer, Int) -> Unit {
  override fun invoke(
    composer: GapComposer,
    changed: Int,
  ) {
    // Passes on the stored changedFlags with the lowest bit set, in place of the changed argument
    // given to invoke.
    SwipeHint(
      scope,
      onClick,
      size,
      clockwise,
      visible,
      composer,
      updateChangedFlags(changedFlags or 1),
    )
  }
}
