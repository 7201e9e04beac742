/*
 * Bundles one MaskEdge.startEdit call with every argument fixed at construction, so it can be
 * passed wherever a no-argument Unit function is expected. The MutableState holders are passed as
 * objects, so startEdit sees their contents at the moment invoke runs.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density

internal class StartEditAction(
  private val newestPicture: ImageBitmap,
  private val noteId: String,
  private val viewModel: NoteHistoryViewModel,
  private val onEdit: () -> Unit,
  private val newestCard: MutableState<LayoutCoordinates?>,
  private val pullDistance: MutableState<Float>,
  private val editAt: Float,
  private val density: Density,
  private val screenBounds: MutableState<Rect?>,
) : Function0<Unit> {
  override operator fun invoke() {
    MaskEdge.startEdit(newestPicture, noteId, viewModel, onEdit, newestCard, pullDistance, editAt, density, screenBounds)
  }
}
