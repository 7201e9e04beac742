/*
 * Packs a TileArt call into a function object that takes a GapComposer and an Int, keeping the
 * tile, its bitmap and the dark and reveal flags until it runs.
 */
package app.pritanix.feature.conversations

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.graphics.AndroidImageBitmap

class TileArtLambda(
  val tile: HomeTile,
  val bitmap: AndroidImageBitmap,
  val canvasDark: Boolean,
  val animateReveal: Boolean,
) : (GapComposer, Int) -> Unit {
  override fun invoke(
    composer: GapComposer,
    changed: Int,
  ) {
    // Always sends updateChangedFlags(1), whatever the changed argument given to invoke.
    TileArt(
      tile,
      bitmap,
      canvasDark,
      animateReveal,
      composer,
      updateChangedFlags(1),
    )
  }
}
