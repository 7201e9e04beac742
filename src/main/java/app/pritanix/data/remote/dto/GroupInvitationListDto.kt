/*
 * Lists invitation summaries for one conversation.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Absent invitations decode to an empty list.
 */
@Serializable
data class GroupInvitationListDto(
    val conversationId: String,
    val invitations: List<GroupInvitationSummaryDto> = emptyList(),
)
