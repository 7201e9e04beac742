/*
 * Declares a single home-screen page composable whose parameters carry the tiles, badges, search
 * query, title texts and tile callbacks; its body lays out one full-size column.
 */
package app.pritanix.feature.conversations

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * A single page of the home screen.
 */
@Composable
private fun HomePage(
    currentPage: Int,
    tiles: ArrayList<HomeTile>,
    badges: Map<String, Int>,
    nowMillis: Long,
    query: String,
    actions: TileActions,
    title: String,
    onQueryChange: (String) -> Unit,
    subtitle: String,
    onOrderChanged: (List<String>) -> Unit,
    onTileMoved: (String, Int, Int, Int) -> Unit,
    onTileResize: (String) -> Unit,
    onAddTile: (() -> Unit)?,
    onOpenSettings: (() -> Unit)?,
    header: @Composable () -> Unit,
    content: (Int) -> Unit,
) {
    // The column fills all the space the caller gives the page, so the page covers its whole slot.
    Column(modifier = Modifier.fillMaxSize()) {
    }
}
