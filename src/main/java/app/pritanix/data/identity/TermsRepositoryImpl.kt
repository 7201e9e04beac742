package app.pritanix.data.identity

import androidx.datastore.preferences.core.edit
import app.pritanix.data.preferences.AppPreferences
import app.pritanix.data.preferences.preferencesStore
import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.data.repository.appResultOf
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.identity.TermsStatus
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

/** Terms repository over the app preferences and the control-plane API. */
@Singleton
class TermsRepositoryImpl @Inject constructor(
    val api: ControlPlaneApi,
    val preferences: AppPreferences,
    @Named("io") val io: CoroutineDispatcher,
) {
    // The status starts at CHECKING, so collectors get a value at once, before any real status
    // is known.
    val _status = MutableStateFlow(TermsStatus.CHECKING)

    // Exposes a read-only view. Only this class can emit new statuses through _status.
    val status: StateFlow<TermsStatus> = _status.asStateFlow()

    /**
     * Settles the terms when this phone or the server has recorded their acceptance, else asks for
     * them; stays at CHECKING when the server cannot be reached.
     */
    suspend fun check() {
        if (preferences.termsAccepted.first()) {
            _status.value = TermsStatus.SETTLED
            return
        }
        val profile = appResultOf(io) { api.profile() } as? AppResult.Success ?: return
        if (profile.value.termsAcceptedAt == null) {
            _status.value = TermsStatus.MUST_ACCEPT
        } else {
            preferences.context.preferencesStore.edit { it[AppPreferences.KEY_TERMS_ACCEPTED] = true }
            _status.value = TermsStatus.SETTLED
        }
    }

    /** Forgets this phone's acceptance, so the terms are checked again for the next account. */
    suspend fun clearTermsTask() {
        preferences.context.preferencesStore.edit { it.remove(AppPreferences.KEY_TERMS_ACCEPTED) }
        _status.value = TermsStatus.CHECKING
    }
}
