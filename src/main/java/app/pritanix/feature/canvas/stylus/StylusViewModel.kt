package app.pritanix.feature.canvas.stylus

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.pritanix.data.preferences.StylusPreferencesStore
import app.pritanix.domain.conversation.ConversationRepository
import app.pritanix.domain.drawing.StylusSettings
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/** The stylus preferences screen's state. */
@HiltViewModel
class StylusViewModel @Inject constructor(
    val preferences: StylusPreferencesStore,
    chatRepository: ConversationRepository,
) : ViewModel() {
    /** The stylus settings, starting from the defaults until the store loads. */
    val settings: StateFlow<StylusSettings> =
        preferences.settings
            .stateIn(
                viewModelScope,
                SharingStarted.Eagerly,
                StylusSettings(false, false, false, true, true, null, null),
            )

    /** The known chats. Empty if the list isn't available. */
    val chats: StateFlow<List<ChatSummary>> =
        chatRepository.observeConversations()
            .map { result -> result.getOrNull().orEmpty() }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000L), emptyList())
}
