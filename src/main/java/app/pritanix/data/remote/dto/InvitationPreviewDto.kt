/*
 * Carries an invitation's preview fields and inviter, decoded by kotlinx.serialization.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable data class InvitationPreviewDto(
    val invitationId: String,
    val relationshipType: String,
    val expiresAt: Long,
    val inviter: UserSummaryDto,
    val isSelfInvite: Boolean,
    val existingRelationshipType: String? = null,
)
