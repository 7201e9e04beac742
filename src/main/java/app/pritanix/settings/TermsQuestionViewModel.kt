package app.pritanix.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.datastore.preferences.core.edit
import app.pritanix.data.identity.TermsRepositoryImpl
import app.pritanix.data.preferences.AppPreferences
import app.pritanix.data.preferences.preferencesStore
import app.pritanix.data.remote.dto.AcceptTermsRequestDto
import app.pritanix.data.repository.appResultOf
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.identity.TermsStatus
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** The terms question: open while the terms must be accepted; accepting goes to the server. */
@HiltViewModel
class TermsQuestionViewModel @Inject constructor(
    private val terms: TermsRepositoryImpl,
) : ViewModel() {

    val status: StateFlow<TermsStatus> = terms.status

    private val _accepting = MutableStateFlow(false)
    /** True while the acceptance is being sent. */
    val accepting: StateFlow<Boolean> = _accepting.asStateFlow()

    fun accept() {
        if (_accepting.value) return
        _accepting.value = true
        viewModelScope.launch {
            // The server records the acceptance first; only then is the question settled here.
            val result = appResultOf(terms.io) { terms.api.acceptTerms(AcceptTermsRequestDto(TERMS_VERSION)) }
            if (result is AppResult.Success) {
                terms.preferences.context.preferencesStore.edit { it[AppPreferences.KEY_TERMS_ACCEPTED] = true }
                terms._status.value = TermsStatus.SETTLED
            }
            _accepting.value = false
        }
    }

    private companion object {
        /** The terms this build shows and asks to accept. */
        const val TERMS_VERSION = "1"
    }
}
