/*
 * Holds every argument for one GalleryTile call and replays them when invoked, so the tile can be
 * drawn again later without the caller passing its arguments a second time.
 */
package app.pritanix.feature.conversations

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpSize

import app.pritanix.domain.home.TileSize

internal class GalleryTileRestart(
    private val tile: HomeTile,
    private val timestamp: Long,
    private val label: String?,
    private val actions: TileActions,
    private val tileSize: TileSize,
    private val size: DpSize?,
    private val selected: Boolean,
    private val onClick: (HomeTile) -> Unit,
    private val showBadge: Boolean,
    private val onLongClick: (HomeTile) -> Unit,
    private val onPin: (HomeTile) -> Unit,
    private val onRemove: (HomeTile) -> Unit,
    private val modifier: Modifier,
) {
    @Composable
    operator fun invoke() {
        // Arguments are passed by position, so the constructor's field order must stay in step
        // with GalleryTile's parameter order.
        GalleryTile(
            tile,
            timestamp,
            label,
            actions,
            tileSize,
            size,
            selected,
            onClick,
            showBadge,
            onLongClick,
            onPin,
            onRemove,
            modifier,
        )
    }
}
