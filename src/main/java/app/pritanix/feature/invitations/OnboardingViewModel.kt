package app.pritanix.feature.invitations

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.pritanix.core.environment.AppEnvironment
import app.pritanix.core.ui.UiText
import app.pritanix.data.analytics.UsageSharingImpl
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import app.pritanix.domain.identity.IdentityRepository
import app.pritanix.domain.push.PushTokenRepository
import app.pritanix.staging.R

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

/**
 * Owns onboarding: Google sign-in, the display-name prompt and the invitation
 * resend.
 */
internal class OnboardingViewModel(
    private val identityRepository: IdentityRepository,
    private val pushTokenRepository: PushTokenRepository,
    environment: AppEnvironment?,
    private val usageSharing: UsageSharingImpl?,
) : ViewModel() {
    /**
     * With no environment the Google client id stays null.
     */
    private val _uiState = MutableStateFlow(
        OnboardingUiState(googleServerClientId = environment?.googleWebClientId),
    )
    val uiState: StateFlow<OnboardingUiState> = _uiState.asStateFlow()
    private var resendWait: Job? = null

    init {
        // Flag a session that has to authenticate again.
        viewModelScope.launch {
            // Only the first value is read; later changes to the flag are not followed.
            if (identityRepository.needsReauthentication.first()) {
                _uiState.update { it.copy(needsReauthentication = true, showWelcome = false) }
            }
        }
        // Keep the value the repository reports, if any.
        viewModelScope.launch {
            val failure = identityRepository.clearPendingSignOut()
            if (failure != null) _uiState.update { it.copy(pendingEmail = failure) }
        }
    }

    /** The Google sheet's outcome; a token signs in, a cancel stops submitting, failures show a message. */
    internal fun googlePicked(pick: GooglePick) {
        // Only a token starts work; every other outcome ends submitting at once, and all but a
        // cancel also set a message.
        when (pick) {
            GooglePick.Cancelled -> _uiState.update { it.copy(isSubmitting = false) }
            GooglePick.NoAccount -> _uiState.update {
                it.copy(
                    isSubmitting = false,
                    message = UiText.Res(R.string.account_error_google_no_account),
                )
            }
            GooglePick.Failed -> _uiState.update {
                it.copy(
                    isSubmitting = false,
                    message = UiText.Res(R.string.account_error_google_failed),
                )
            }
            is GooglePick.Token -> viewModelScope.launch { handleGoogleToken(pick) }
        }
    }

    fun onDisplayNameChange(name: String) {
        _uiState.update {
            // Each edit clears any error and message. The name is cut to DISPLAY_NAME_MAX
            // characters, so a 100-character paste keeps its first 80.
            it.copy(displayName = name.take(DISPLAY_NAME_MAX), error = null, message = null)
        }
    }

    /** A background failure; asking for a display name is handled, anything else surfaces. */
    fun failed(error: DomainError) {
        _uiState.update {
            // A missing display name is a step, not an error: the password and pending invite
            // state are dropped and the name prompt opens.
            if (error is DomainError.Service && error.code == "DISPLAY_NAME_REQUIRED") {
                it.copy(
                    password = "",
                    isSubmitting = false,
                    error = null,
                    isAwaitingInvite = false,
                    pendingEmail = null,
                    needsDisplayName = true,
                )
            } else {
                // Any other error is shown and the rest of the state is left as it was.
                it.copy(error = error, isSubmitting = false)
            }
        }
    }

    /** Register the push token and apply the usage-sharing consent chosen before sign-in. */
    suspend fun signedIn() {
        // Usage sharing is only switched on here. A declined choice writes nothing, and a null
        // usageSharing skips the write.
        pushTokenRepository.registerPush()
        if (_uiState.value.shareUsage) usageSharing?.set(true)
        _uiState.update {
            it.copy(
                password = "",
                isSubmitting = false,
                showEmailForm = false,
                pendingEmail = null,
                needsDisplayName = false,
            )
        }
    }

    // Signs in with the account picked in the Google sheet.
    private suspend fun handleGoogleToken(pick: GooglePick.Token) {
        _uiState.update { it.copy(isSubmitting = true, error = null) }
        val account = pick.account
        // Email accounts go through the password sign-in; every other account uses its token.
        val failure = if (account is GoogleAccount.Email) {
            identityRepository.signInWithEmail(account.email, account.password)
        } else {
            identityRepository.signInWithGoogle(account.token)
        }
        // A null failure clears the error.
        _uiState.update { it.copy(isSubmitting = false, error = failure) }
    }

    fun requestInviteAccess() {
        viewModelScope.launch {
            when (val result = identityRepository.resend()) {
                is AppResult.Success ->
                    _uiState.update { it.copy(didResend = true, isResending = false, error = null) }
                is AppResult.Failure -> {
                    val error = result.error
                    // Rate limited (HTTP 429): keep the current state.
                    if (error is DomainError.Service && error.status == 429) {
                        return@launch
                    }
                    // A running cooldown wait is stopped and the cooldown reset to 0 along with
                    // the error.
                    resendWait?.cancel()
                    _uiState.update { it.copy(error = error, resendCooldown = 0) }
                }
            }
        }
    }

    // Signs out and resets the invitation progress.
    fun clearPendingSignOut() {
        viewModelScope.launch {
            // The state is reset only after signOut returns.
            identityRepository.signOut()
            _uiState.update {
                it.copy(
                    error = null,
                    isAwaitingInvite = false,
                    pendingEmail = null,
                    didResend = false,
                    isResending = false,
                    resendCooldown = 0,
                    needsDisplayName = false,
                )
            }
        }
    }

    private companion object {
        const val DISPLAY_NAME_MAX = 80
    }
}
