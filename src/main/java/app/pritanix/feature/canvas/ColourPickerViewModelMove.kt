package app.pritanix.feature.canvas

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

internal fun ColourPickerViewModel.move(paletteId: String, index: Int, active: Boolean) {
    // These are separate coroutines, so neither move waits for the other, and their order of
    // completion is not fixed.
    viewModelScope.launch { saved.move(paletteId, index, active) }
    // The same move in the tool wheel's own palette order, when there is one.
    viewModelScope.launch { savedTools?.move(paletteId, index, active) }
}
