package app.pritanix.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.pritanix.data.analytics.UsageSharingImpl
import app.pritanix.domain.identity.IdentityRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** Asks once, to a registered user, whether usage figures may be shared. */
@HiltViewModel
class UsageQuestionViewModel @Inject constructor(
    private val usageSharing: UsageSharingImpl,
    identity: IdentityRepository,
) : ViewModel() {

    /** True while the question is open: registered and not answered yet (no stored choice). */
    val asking: StateFlow<Boolean> = combine(identity.isRegistered, usageSharing.shared) { registered, shared ->
        registered && shared == null
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    fun answer(share: Boolean) {
        viewModelScope.launch { usageSharing.set(share) }
    }
}
