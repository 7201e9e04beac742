/*
 * Launches the suspending adminViewModelLoadMore on viewModelScope with this sticker's id and
 * onUse. The click returns at once, and the work is cancelled when the view model is cleared.
 */
package app.pritanix.feature.canvas

import androidx.lifecycle.viewModelScope
import app.pritanix.domain.drawing.SavedSticker
import app.pritanix.settings.adminViewModelLoadMore
import kotlinx.coroutines.launch

/** Launches the use step for this sticker on the view-model scope. */
class StickerLibraryUseAction(
    private val viewModel: StickerStudioViewModel,
    private val sticker: SavedSticker,
    private val onUse: (String) -> Unit,
) : Function0<Unit> {
    override fun invoke() {
        val id = sticker.id
        viewModel.viewModelScope.launch { adminViewModelLoadMore(viewModel, id, onUse) }
    }
}
