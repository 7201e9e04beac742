package app.pritanix.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.pritanix.data.preferences.AppPreferences
import app.pritanix.domain.feedback.FeedbackSettings
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** The sounds page: app sounds, canvas sounds and vibration, each on or off. */
@HiltViewModel
class SoundSettingsViewModel @Inject constructor(
    private val preferences: AppPreferences,
) : ViewModel() {

    /** The stored choices; all on until the first read says otherwise. */
    val settings: StateFlow<FeedbackSettings> = preferences.feedbackSettings
        .stateIn(viewModelScope, SharingStarted.Eagerly, FeedbackSettings(true, true, true, 1f, 1f))

    fun setAppSounds(enabled: Boolean) {
        viewModelScope.launch { preferences.setAppSounds(enabled) }
    }

    fun setCanvasSounds(enabled: Boolean) {
        viewModelScope.launch { preferences.setCanvasSounds(enabled) }
    }

    fun setVibration(enabled: Boolean) {
        viewModelScope.launch { preferences.setVibration(enabled) }
    }
}
