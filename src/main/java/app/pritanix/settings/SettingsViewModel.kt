/*
 * Holds one SettingsUiState in a MutableStateFlow that every action rewrites through copy, so the
 * screen always reads a single snapshot from uiState. Three collectors started in init keep usage
 * sharing, Artist status and the unsent-work flag current. refresh loads the profile, email, admin
 * role and devices, with cached values first and network values written over them. Each action
 * sets its busy or confirming flag at once, launches the work in viewModelScope, and clears the
 * flag when the result arrives. Failures are stored in error until dismissError clears them. Name
 * and avatar edits take two steps: open a draft or crop, then save it.
 */
package app.pritanix.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.pritanix.data.analytics.UsageSharingImpl
import app.pritanix.data.billing.EntitlementRepositoryImpl
import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.data.repository.IdentityRepositoryImpl
import app.pritanix.data.repository.OutboxRepositoryImpl
import app.pritanix.data.repository.PhotoRepositoryImpl
import app.pritanix.domain.admin.AdminRole
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import app.pritanix.domain.identity.AccountEmail
import app.pritanix.domain.media.MediaRepository
import com.google.firebase.auth.FirebaseAuth
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The settings screen: the profile (name and picture), the account's email and password, this
 * account's devices, sign-out and deletion, usage sharing, and whether Artist and the admin console
 * apply.
 */
@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val identity: IdentityRepositoryImpl,
    private val entitlements: EntitlementRepositoryImpl,
    private val usageSharing: UsageSharingImpl,
    private val outbox: OutboxRepositoryImpl,
    private val photos: PhotoRepositoryImpl,
    private val media: MediaRepository,
    private val auth: FirebaseAuth,
    private val api: ControlPlaneApi,
) : ViewModel() {

    /**
     * Starts with loading true because init calls refresh straight away. Every other flag starts
     * false and every optional value starts null.
     */
    internal val _uiState = MutableStateFlow(
        SettingsUiState(
            shareUsage = false,
            loading = true,
            profile = null,
            devices = emptyList(),
            confirmingSignOut = false,
            unsentWork = false,
            signingOut = false,
            confirmingDelete = false,
            deleting = false,
            email = null,
            confirmingPasswordReset = false,
            sendingPasswordReset = false,
            passwordResetSent = false,
            nameDraft = null,
            savingName = false,
            avatarPath = null,
            savingAvatar = false,
            cropping = null,
            artistActive = false,
            adminRole = null,
            error = null,
        ),
    )
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            // A null from the sharing flow maps to false, so sharing shows as off until a stored
            // true arrives.
            usageSharing.shared.collect { shared -> _uiState.update { it.copy(shareUsage = shared == true) } }
        }
        // The clock is read only when a status is emitted. A status that expires afterwards stays
        // shown as active until the flow emits again.
        viewModelScope.launch {
            // Artist counts only while active now; expiry is exclusive.
            entitlements.artist.collect { status ->
                _uiState.update { it.copy(artistActive = status.activeAt(System.currentTimeMillis())) }
            }
        }
        viewModelScope.launch {
            // Queued drawings or comments not yet sent are named in the sign-out question.
            outbox.pending().collect { pending -> _uiState.update { it.copy(unsentWork = pending.isNotEmpty()) } }
        }
        // refresh starts after the collectors. All of them write through update on the latest
        // value, so each changes only its own fields and keeps the others.
        refresh()
    }

    /** Loads the profile, the email, the role and the devices; cached values show first. */
    fun refresh() {
        // Set before the launch so loading shows at once. It is cleared only after the device
        // fetch, whichever way that ends.
        _uiState.update { it.copy(loading = true) }
        viewModelScope.launch {
            val cached = identity.cachedProfile()
            // A failed cache read is ignored; only a Success replaces the profile.
            if (cached is AppResult.Success) _uiState.update { it.copy(profile = cached.value) }
            // A null from cachedDevices leaves the device list as it is.
            identity.cachedDevices()?.let { devices -> _uiState.update { it.copy(devices = devices) } }
            // The email and its verified flag come from the signed-in Firebase user. With no user
            // or no email, email stays null, and confirmPasswordReset then does nothing.
            auth.currentUser?.let { user ->
                user.email?.let { email ->
                    _uiState.update { it.copy(email = AccountEmail(email, user.isEmailVerified, true)) }
                }
            }
            // The network profile overwrites the cached one. On failure the cached profile stays
            // on screen and the error is shown.
            when (val profile = identity.profile()) {
                is AppResult.Success -> _uiState.update { it.copy(profile = profile.value) }
                is AppResult.Failure -> _uiState.update { it.copy(error = profile.error) }
            }
            // The role comes with the account; an unknown name counts as none.
            val role = try {
                // The match ignores case, so a name that differs from an entry only in letter case
                // still matches. A null role, or a name with no matching entry, gives null.
                api.profile().role?.let { name -> AdminRole.entries.firstOrNull { it.name.equals(name, ignoreCase = true) } }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine still stops when the scope ends. Any
                // other error just means no role.
                throw e
            } catch (e: Throwable) {
                null
            }
            // Written even when null, so a role that is gone on the server clears one shown
            // earlier.
            _uiState.update { it.copy(adminRole = role) }
            // A device failure only ends loading. The cached list stays and, unlike a profile
            // failure, no error is set.
            when (val devices = identity.devices()) {
                is AppResult.Success -> _uiState.update { it.copy(devices = devices.value, loading = false) }
                is AppResult.Failure -> _uiState.update { it.copy(loading = false) }
            }
        }
    }

    fun setShareUsage(enabled: Boolean) {
        // Only stores the choice. shareUsage changes when the flow collected in init emits the
        // stored value back.
        viewModelScope.launch { usageSharing.set(enabled) }
    }

    // ---- Display name ----

    fun startEditingName() = _uiState.update { it.copy(nameDraft = it.profile?.displayName.orEmpty()) }

    fun setNameDraft(name: String) = _uiState.update { it.copy(nameDraft = name) }

    /**
     * A null draft means no edit is open. startEditingName seeds the draft from the current
     * display name, or an empty string when there is no profile.
     */
    fun cancelEditingName() = _uiState.update { it.copy(nameDraft = null) }

    /** Saves the draft; a blank name is not sent. */
    fun saveName() {
        // Returns when no edit is open. The trimmed text is what gets saved, so "  x  " is sent as
        // "x".
        val draft = _uiState.value.nameDraft?.trim() ?: return
        // The savingName check stops a second tap from sending a second request while one runs.
        if (draft.isEmpty() || _uiState.value.savingName) return
        _uiState.update { it.copy(savingName = true) }
        viewModelScope.launch {
            // On success the editor closes because the draft becomes null. On failure the draft is
            // kept, so the user can try again.
            when (val result = identity.updateDisplayNameOnly(draft)) {
                is AppResult.Success -> _uiState.update { it.copy(profile = result.value, nameDraft = null, savingName = false) }
                is AppResult.Failure -> _uiState.update { it.copy(savingName = false, error = result.error) }
            }
        }
    }

    // ---- Picture ----

    /** A picture was chosen: it is imported and shown for cropping. */
    fun pickAvatar(uri: String) {
        viewModelScope.launch {
            // An import failure shows the error and stops; no crop opens.
            val photo = when (val imported = photos.import(uri)) {
                is AppResult.Success -> imported.value
                is AppResult.Failure -> {
                    _uiState.update { it.copy(error = imported.error) }
                    return@launch
                }
            }
            // A failed path lookup becomes a null path, not an error. saveAvatar then fails with a
            // storage error.
            val path = (photos.path(photo.photoId) as? AppResult.Success)?.value
            _uiState.update { it.copy(cropping = AvatarCrop(photo, path)) }
        }
    }

    fun cancelCrop() = _uiState.update { it.copy(cropping = null) }

    /** Uploads the cropped picture and makes it the avatar; a save already running blocks another. */
    fun saveAvatar() {
        // Nothing to save unless a crop is open.
        val crop = _uiState.value.cropping ?: return
        if (_uiState.value.savingAvatar) return
        _uiState.update { it.copy(savingAvatar = true) }
        viewModelScope.launch {
            val path = crop.path
            // With no local file there is nothing to upload, so the chain below starts from a
            // Storage failure.
            val uploaded = if (path == null) {
                AppResult.Failure(DomainError.Storage)
            } else {
                // Uploads as JPEG with the imported photo's pixel size.
                media.uploadImage(path, "image/jpeg", crop.photo.widthPx, crop.photo.heightPx, false)
            }
            // The profile's avatar is set to the new media id only after the upload succeeds. An
            // upload failure passes through as the final result.
            val result = when (uploaded) {
                is AppResult.Success -> identity.updateAvatarProfile(uploaded.value.mediaId)
                is AppResult.Failure -> uploaded
            }
            when (result) {
                is AppResult.Success -> _uiState.update {
                    // avatarPath is set to the local file that was uploaded. The crop closes only
                    // on success; after a failure it stays open for another try.
                    it.copy(profile = result.value, avatarPath = path, cropping = null, savingAvatar = false)
                }
                is AppResult.Failure -> _uiState.update { it.copy(savingAvatar = false, error = result.error) }
            }
        }
    }

    /** Clears the avatar; a save already running blocks it. */
    fun removeAvatar() {
        // Shares savingAvatar with saveAvatar, so a removal and an upload never run at the same
        // time.
        if (_uiState.value.savingAvatar) return
        _uiState.update { it.copy(savingAvatar = true) }
        viewModelScope.launch {
            // A null media id clears the avatar on the profile.
            when (val result = identity.updateAvatarProfile(null)) {
                is AppResult.Success -> _uiState.update { it.copy(profile = result.value, avatarPath = null, savingAvatar = false) }
                is AppResult.Failure -> _uiState.update { it.copy(savingAvatar = false, error = result.error) }
            }
        }
    }

    // ---- Password ----

    fun requestPasswordReset() = _uiState.update { it.copy(confirmingPasswordReset = true, passwordResetSent = false) }

    fun dismissPasswordReset() = _uiState.update { it.copy(confirmingPasswordReset = false) }

    /** Sends the reset mail to the account's address. */
    fun confirmPasswordReset() {
        // Without a known email the dialog stays open and nothing is sent.
        val email = _uiState.value.email?.email ?: return
        _uiState.update { it.copy(sendingPasswordReset = true) }
        viewModelScope.launch {
            val result = identity.sendPasswordReset(email)
            // One update closes the dialog either way. A success sets passwordResetSent and clears
            // any earlier error; a failure stores its error instead.
            _uiState.update {
                it.copy(
                    sendingPasswordReset = false,
                    confirmingPasswordReset = false,
                    passwordResetSent = result is AppResult.Success,
                    error = (result as? AppResult.Failure)?.error,
                )
            }
        }
    }

    // ---- Sign out and delete ----

    fun requestSignOut() = _uiState.update { it.copy(confirmingSignOut = true) }

    fun dismissSignOut() = _uiState.update { it.copy(confirmingSignOut = false) }

    /** Signs out on this phone: the server detach is bounded, the local wipe always runs. */
    fun confirmSignOut() {
        // A second tap while signing out is ignored.
        if (_uiState.value.signingOut) return
        // The question closes at once, before the sign-out starts.
        _uiState.update { it.copy(signingOut = true, confirmingSignOut = false) }
        viewModelScope.launch {
            // The result is not inspected; signingOut clears as soon as the call returns.
            identity.signOutOnThisPhone()
            _uiState.update { it.copy(signingOut = false) }
        }
    }

    fun requestDelete() = _uiState.update { it.copy(confirmingDelete = true) }

    fun dismissDelete() = _uiState.update { it.copy(confirmingDelete = false) }

    /** Deletes the account on the server first; only then is this phone wiped. */
    fun confirmDelete() {
        // A second delete request while one runs is ignored.
        if (_uiState.value.deleting) return
        _uiState.update { it.copy(deleting = true) }
        viewModelScope.launch {
            val result = identity.deleteAccountAndLeave()
            // On success the question closes and error clears. On failure confirmingDelete keeps
            // its current value, so an open question stays open for a retry beside the error.
            _uiState.update {
                it.copy(
                    deleting = false,
                    confirmingDelete = result is AppResult.Failure && it.confirmingDelete,
                    error = (result as? AppResult.Failure)?.error,
                )
            }
        }
    }

    fun dismissError() = _uiState.update { it.copy(error = null) }
}
