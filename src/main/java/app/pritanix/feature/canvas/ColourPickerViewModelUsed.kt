package app.pritanix.feature.canvas

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/** Remembers [argb] among the recently used colours. */
internal fun ColourPickerViewModel.used(argb: Int) {
    // The write runs after this returns and stops if viewModelScope is cancelled.
    viewModelScope.launch { saved.remember(argb) }
}
