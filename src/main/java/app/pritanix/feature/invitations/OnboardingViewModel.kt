package app.pritanix.feature.invitations

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.pritanix.core.environment.AppEnvironment
import app.pritanix.core.ui.UiText
import app.pritanix.data.analytics.UsageSharingImpl
import app.pritanix.data.repository.IdentityRepositoryImpl
import app.pritanix.data.repository.toDomainError
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import app.pritanix.domain.identity.IdentityRepository
import app.pritanix.domain.push.PushTokenRepository
import app.pritanix.staging.R
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay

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
@HiltViewModel
internal class OnboardingViewModel @Inject constructor(
    private val identityRepository: IdentityRepository,
    private val pushTokenRepository: PushTokenRepository,
    environment: AppEnvironment?,
    private val usageSharing: UsageSharingImpl?,
) : ViewModel() {
    /**
     * With no environment the Google client id stays null. A new user starts on the sign-up form.
     */
    internal val _uiState = MutableStateFlow(
        OnboardingUiState(
            displayName = "",
            email = "",
            password = "",
            login = false,
            registering = false,
            error = null,
            registered = false,
            passwordVisible = false,
            submitAttempted = false,
            verifyingEmail = null,
            resent = false,
            notVerifiedYet = false,
            resendWaitSeconds = 0,
            needsName = false,
            reauthenticating = false,
            googleWebClientId = environment?.googleWebClientId,
            viaGoogle = false,
            notice = null,
            resetSentTo = null,
            shareUsage = false,
        ),
    )
    val uiState: StateFlow<OnboardingUiState> = _uiState.asStateFlow()
    internal var resendWait: Job? = null

    /** The account operations the interface does not name: sign-up, reset, name, verification. */
    private val accounts: IdentityRepositoryImpl get() = identityRepository as IdentityRepositoryImpl

    init {
        // Flag a session that has to authenticate again.
        viewModelScope.launch {
            // Only the first value is read; later changes to the flag are not followed.
            if (identityRepository.needsReauthentication.first()) {
                _uiState.update { it.copy(reauthenticating = true, login = true) }
            }
        }
        // Keep the value the repository reports, if any.
        viewModelScope.launch {
            val failure = identityRepository.clearPendingSignOut()
            if (failure != null) _uiState.update { it.copy(verifyingEmail = failure, email = failure) }
        }
    }

    /** The Google sheet's outcome; a token signs in, a cancel stops submitting, failures show a message. */
    internal fun googlePicked(pick: GooglePick) {
        // Only a token starts work; every other outcome ends submitting at once, and all but a
        // cancel also set a message.
        when (pick) {
            GooglePick.Cancelled -> _uiState.update { it.copy(registering = false) }
            GooglePick.NoAccount -> _uiState.update {
                it.copy(
                    registering = false,
                    notice = UiText.Res(R.string.account_error_google_no_account),
                )
            }
            GooglePick.Failed -> _uiState.update {
                it.copy(
                    registering = false,
                    notice = UiText.Res(R.string.account_error_google_failed),
                )
            }
            is GooglePick.Token -> viewModelScope.launch { handleGoogleToken(pick) }
        }
    }

    fun onDisplayNameChange(name: String) {
        _uiState.update {
            // Each edit clears any error and message. The name is cut to DISPLAY_NAME_MAX
            // characters, so a 100-character paste keeps its first 80.
            it.copy(displayName = name.take(DISPLAY_NAME_MAX), error = null, notice = null)
        }
    }

    /** A background failure; asking for a display name is handled, anything else surfaces. */
    fun failed(error: DomainError) {
        _uiState.update {
            // A missing display name is a step, not an error: the password and pending invite
            // state are dropped and the name prompt opens, with no field error until its own submit.
            if (error is DomainError.Service && error.code == "DISPLAY_NAME_REQUIRED") {
                it.copy(
                    password = "",
                    registering = false,
                    error = null,
                    notVerifiedYet = false,
                    verifyingEmail = null,
                    needsName = true,
                    submitAttempted = false,
                )
            } else {
                // Any other error is shown and the rest of the state is left as it was.
                it.copy(error = error, registering = false)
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
                registering = false,
                registered = true,
                verifyingEmail = null,
                needsName = false,
            )
        }
    }

    // Signs in with the account picked in the Google sheet.
    private suspend fun handleGoogleToken(pick: GooglePick.Token) {
        _uiState.update { it.copy(registering = true, viaGoogle = true, error = null) }
        val failure = identityRepository.signInWithGoogle(pick.idToken)
        // A null failure clears the error.
        if (failure == null) signedIn() else failed(failure)
    }

    fun requestInviteAccess() {
        viewModelScope.launch {
            when (val result = identityRepository.resend()) {
                is AppResult.Success ->
                    _uiState.update { it.copy(resent = true, error = null) }
                is AppResult.Failure -> {
                    val error = result.error
                    // Rate limited (HTTP 429): keep the current state.
                    if (error is DomainError.Service && error.status == 429) {
                        return@launch
                    }
                    // A running cooldown wait is stopped and the cooldown reset to 0 along with
                    // the error.
                    resendWait?.cancel()
                    _uiState.update { it.copy(error = error, resendWaitSeconds = 0) }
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
                    registering = false,
                    notVerifiedYet = false,
                    verifyingEmail = null,
                    resent = false,
                    resendWaitSeconds = 0,
                    needsName = false,
                )
            }
        }
    }

    fun onEmailChange(email: String) = _uiState.update { it.copy(email = email, error = null, notice = null) }

    fun onPasswordChange(password: String) = _uiState.update { it.copy(password = password, error = null, notice = null) }

    fun onShareUsageChange(share: Boolean) = _uiState.update { it.copy(shareUsage = share) }

    fun togglePasswordVisible() = _uiState.update { it.copy(passwordVisible = !it.passwordVisible) }

    /** Switches between sign-in and sign-up; not while a request runs. */
    fun switchMode() = _uiState.update {
        if (it.registering) it
        else it.copy(login = !it.login, registering = false, submitAttempted = false, error = null, notice = null)
    }

    /**
     * Signs in or creates the account. Field errors show from the first attempt on; only login
     * skips the name check.
     */
    fun submit() {
        _uiState.update { it.copy(submitAttempted = true) }
        val state = _uiState.value
        val displayName = state.displayName
        if ((state.login || displayName.isNotBlank()) &&
            state.email.contains("@") &&
            state.password.length >= 8 &&
            displayName.trim().length <= DISPLAY_NAME_MAX &&
            !state.registering
        ) {
            _uiState.update { it.copy(registering = true, viaGoogle = false, resetSentTo = null, error = null) }
            viewModelScope.launch { if (state.login) logIn(state) else signUp(state) }
        }
    }

    private suspend fun logIn(state: OnboardingUiState) {
        val failure = identityRepository.signInWithEmail(state.email.trim(), state.password)
        when {
            failure == null -> signedIn()
            // Signed in, but the address is not verified yet: wait for the link.
            failure is DomainError.Service && failure.code == "EMAIL_NOT_VERIFIED" -> _uiState.update {
                it.copy(registering = false, notVerifiedYet = true, verifyingEmail = state.email.trim())
            }
            else -> failed(failure)
        }
    }

    private suspend fun signUp(state: OnboardingUiState) {
        val email = state.email.trim()
        try {
            accounts.firebase.signUp(email, state.password, state.displayName.trim())
            if (state.shareUsage) usageSharing?.set(true)
            _uiState.update { it.copy(registering = false, password = "", verifyingEmail = email, resent = false) }
        } catch (cause: Throwable) {
            if (cause is kotlin.coroutines.cancellation.CancellationException) throw cause
            failed(cause.toDomainError())
        }
    }

    /** After the link in the mail was followed: enrols this phone once the address is verified. */
    fun checkVerified() {
        if (_uiState.value.registering) return
        _uiState.update { it.copy(registering = true, error = null) }
        viewModelScope.launch {
            when (val result = accounts.reloadThenEnroll()) {
                is AppResult.Success -> signedIn()
                is AppResult.Failure -> {
                    val error = result.error
                    if (error is DomainError.Service && error.code == "EMAIL_NOT_VERIFIED") {
                        _uiState.update { it.copy(registering = false, notVerifiedYet = true) }
                    } else {
                        failed(error)
                    }
                }
            }
        }
    }

    /** Sends the verification mail again, then keeps the link quiet for a minute. */
    fun resendVerification() {
        val state = _uiState.value
        if (state.registering || state.resendWaitSeconds > 0) return
        resendWait?.cancel()
        resendWait = viewModelScope.launch {
            for (left in RESEND_WAIT_SECONDS downTo 1) {
                _uiState.update { it.copy(resendWaitSeconds = left) }
                delay(1_000L)
            }
            _uiState.update { it.copy(resendWaitSeconds = 0) }
        }
        requestInviteAccess()
    }

    /** Leaves the verification wait for another account. */
    fun useAnotherAccount() {
        resendWait?.cancel()
        clearPendingSignOut()
    }

    /** Sends a password-reset mail to the entered address. */
    fun forgotPassword() {
        val state = _uiState.value
        if (state.registering) return
        if (!state.emailLooksValid) {
            _uiState.update { it.copy(notice = UiText.Res(R.string.onboarding_reset_needs_email), error = null) }
            return
        }
        val email = state.email.trim()
        _uiState.update { it.copy(registering = true, resetSentTo = null, error = null, notice = null) }
        viewModelScope.launch {
            when (val result = accounts.sendPasswordReset(email)) {
                is AppResult.Success -> _uiState.update { it.copy(registering = false, resetSentTo = email) }
                is AppResult.Failure -> failed(result.error)
            }
        }
    }

    /** Completes a signed-in account that has no display name yet. */
    fun submitName() {
        _uiState.update { it.copy(submitAttempted = true) }
        val state = _uiState.value
        val displayName = state.displayName.trim()
        if (state.registering || displayName.isEmpty() || displayName.length > DISPLAY_NAME_MAX) return
        _uiState.update { it.copy(registering = true) }
        viewModelScope.launch {
            when (val result = accounts.updateFirebaseDisplayName(displayName)) {
                is AppResult.Success -> signedIn()
                is AppResult.Failure -> failed(result.error)
            }
        }
    }

    /** Google sign-in: opens the account sheet unless a request runs or no client id is set. */
    fun register(context: Context) {
        val clientId = _uiState.value.googleWebClientId ?: return
        if (_uiState.value.registering) return
        _uiState.update { it.copy(registering = true, viaGoogle = true, error = null) }
        viewModelScope.launch {
            val pick = try {
                pickGoogleAccount(context, clientId)
            } catch (e: kotlin.coroutines.cancellation.CancellationException) {
                googlePicked(GooglePick.Cancelled)
                throw e
            }
            googlePicked(pick)
        }
    }

    private companion object {
        const val RESEND_WAIT_SECONDS = 60
        const val DISPLAY_NAME_MAX = 80
    }
}
