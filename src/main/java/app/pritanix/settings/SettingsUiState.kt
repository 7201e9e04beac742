package app.pritanix.settings

import app.pritanix.domain.admin.AdminRole
import app.pritanix.domain.error.DomainError
import app.pritanix.domain.identity.AccountEmail
import app.pritanix.domain.identity.DeviceSummary
import app.pritanix.domain.identity.Profile

/** Everything the settings screen renders. */
data class SettingsUiState(
    val shareUsage: Boolean,
    val loading: Boolean,
    val profile: Profile?,
    val devices: List<DeviceSummary>,
    val confirmingSignOut: Boolean,
    val unsentWork: Boolean,
    val signingOut: Boolean,
    val confirmingDelete: Boolean,
    val deleting: Boolean,
    val email: AccountEmail?,
    val confirmingPasswordReset: Boolean,
    val sendingPasswordReset: Boolean,
    val passwordResetSent: Boolean,
    val nameDraft: String?,
    val savingName: Boolean,
    val avatarPath: String?,
    val savingAvatar: Boolean,
    val cropping: AvatarCrop?,
    val artistActive: Boolean,
    val adminRole: AdminRole?,
    val error: DomainError?,
)
