/*
 * Each function launches a SavedColoursStore write in viewModelScope and returns at once. Note
 * that add takes the colour first, while addTo and removeFrom take the palette id first.
 */
package app.pritanix.feature.canvas

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

internal fun ColourPickerViewModel.add(argb: Int, shown: String) {
    viewModelScope.launch { saved.addColour(argb, shown) }
}

internal fun ColourPickerViewModel.addTo(shown: String, argb: Int) {
    viewModelScope.launch { saved.addColourTo(shown, argb) }
}

internal fun ColourPickerViewModel.removeFrom(shown: String, argb: Int) {
    viewModelScope.launch { saved.removeColour(shown, argb) }
}
