/*
 * Computes the new layout synchronously from the current uiState snapshot, keeping only the first
 * element of resized's pair. It then persists that layout with the note id and size in
 * viewModelScope.
 */
package app.pritanix.feature.conversations

import androidx.lifecycle.viewModelScope
import app.pritanix.domain.home.HomeLayoutChoices
import app.pritanix.domain.home.TileSize
import kotlinx.coroutines.launch

/** Tile resize — runs in the ViewModel. */
fun HomeViewModel.resizeTile(noteId: String, size: TileSize, col: Int, row: Int, page: Int) {
    val uiState = uiState.value
    val now: HomeLayoutChoices = uiState.resized(noteId, size, col, row, page).first
    viewModelScope.launch { persistLayout(now, noteId, size) }
}
