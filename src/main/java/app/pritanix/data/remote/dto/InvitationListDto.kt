/*
 * Wraps the invitation summaries that kotlinx.serialization decodes from a remote payload.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable data class InvitationListDto(
    val invitations: List<InvitationSummaryDto>,
)
