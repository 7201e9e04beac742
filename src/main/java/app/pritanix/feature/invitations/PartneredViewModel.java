/*
 * Keeps one mutable state flow for the partnered screen, seeded with PartneredUiState(false,
 * false, null), and publishes it through uiState.
 */
package app.pritanix.feature.invitations;

import androidx.lifecycle.ViewModel;

import app.pritanix.domain.conversation.ConversationRepository;

import kotlinx.coroutines.flow.ReadonlyStateFlow;
import kotlinx.coroutines.flow.StateFlowImpl;
import kotlinx.coroutines.flow.StateFlowKt;

/** Holds the partnered screen's UI state. */
public final class PartneredViewModel extends ViewModel {
    public final ConversationRepository conversations;
    public final StateFlowImpl _uiState;
    public final ReadonlyStateFlow uiState;

    public PartneredViewModel(ConversationRepository conversations) {
        this.conversations = conversations;
        StateFlowImpl uiState = StateFlowKt.MutableStateFlow(new PartneredUiState(false, false, null));
        this._uiState = uiState;
        // uiState is a read-only view of _uiState, so collectors see every value written to
        // _uiState but cannot write to it themselves.
        this.uiState = (ReadonlyStateFlow) StateFlowKt.asStateFlow(uiState);
    }
}
