package app.pritanix.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.pritanix.data.identity.TermsRepositoryImpl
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
            terms.accept()
            _accepting.value = false
        }
    }
}
