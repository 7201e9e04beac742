/*
 * Renders one cell of the sticker library grid. It looks up the sticker by index, builds its load,
 * use and delete callbacks, and passes them to StickerTile.
 */
package app.pritanix.feature.canvas

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.pritanix.data.note.liveNotesHold
import app.pritanix.domain.drawing.SavedSticker
import app.pritanix.feature.invitations.inviteContactsPaneAction

/** Grid cell content for one saved sticker of the library. */
class StickerLibraryItemContent(
    private val items: List<SavedSticker>,
    private val viewModel: StickerStudioViewModel,
    private val onUse: (String) -> Unit,
    private val deleting: MutableState<Any?>,
) : @Composable LazyGridItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // index must lie within items. An out-of-range index throws.
        val sticker = items[index]
        // Each callback is remembered against its keys, so recomposition rebuilds it only when
        // those keys change. onDelete is keyed on the sticker alone, so it keeps the deleting
        // state it captured first.
        val  onLoad = remember(viewModel, sticker) { liveNotesHold(viewModel, sticker) }; val  use = remember(viewModel, sticker, onUse) { StickerLibraryUseAction(viewModel, sticker, onUse) }; val  onDelete = remember(sticker) { inviteContactsPaneAction(sticker, deleting) }; StickerTile(sticker, onLoad, use, onDelete)
    }
}
