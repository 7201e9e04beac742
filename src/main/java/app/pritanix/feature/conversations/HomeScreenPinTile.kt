/*
 * Launches pinTile in viewModelScope, so this call returns before the pin completes.
 */
package app.pritanix.feature.conversations

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/** Pins one tile. */
fun HomeViewModel.pin(tileId: String, col: Int, row: Int, page: Int) {
    viewModelScope.launch { pinTile(tileId, col, row, page) }
}
