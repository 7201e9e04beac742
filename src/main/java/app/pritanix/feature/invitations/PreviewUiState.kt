/*
 * Immutable state for an invitation preview screen; it starts loading, not accepting, with no
 * preview, acceptance or error and no partner yet.
 */
package app.pritanix.feature.invitations

import app.pritanix.domain.error.DomainError
import app.pritanix.domain.invitation.AcceptedInvitation
import app.pritanix.domain.invitation.InvitationPreview

internal data class PreviewUiState(
    val loading: Boolean = true,
    val accepting: Boolean = false,
    val preview: InvitationPreview? = null,
    val accepted: AcceptedInvitation? = null,
    val hasPartner: Boolean = false,
    val error: DomainError? = null,
)
