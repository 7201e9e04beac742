package app.pritanix.feature.canvas

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow

/**
 * Re-emits every value of the UI state flow to the collector.
 */
class CanvasViewModelSpecialFlow(
    private val source: StateFlow<CanvasUiState>,
) : Flow<CanvasUiState> {
    override suspend fun collect(collector: FlowCollector<CanvasUiState>) {
        // A StateFlow never completes, so this collect suspends until the collector is cancelled.
        source.collect { collector.emit(it) }
    }
}
