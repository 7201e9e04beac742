/*
 * Calls the resolve and accept invitation endpoints with the token wrapped in a request object. It
 * maps each reply to a domain type and flattens the nested inviter or peer into plain fields. Both
 * run inside the repository's appResultOf calls in fetchPreview and accept.
 */
package app.pritanix.data.repository

import app.pritanix.data.remote.dto.InvitationTokenRequestDto
import app.pritanix.domain.invitation.AcceptedInvitation
import app.pritanix.domain.invitation.InvitationPreview

/**
 * Requested and effective types are mapped separately and kept next to the server's downgraded
 * flag and reason.
 */
internal suspend fun InvitationRepositoryImpl.acceptInvitation(token: String): AcceptedInvitation =
    api.acceptInvitation(InvitationTokenRequestDto(token)).let { dto ->
        AcceptedInvitation(
            relationshipId = dto.relationshipId,
            requestedType = dto.requestedType.toRelationshipType(),
            effectiveType = dto.effectiveType.toRelationshipType(),
            downgraded = dto.downgraded,
            downgradeReason = dto.downgradeReason,
            conversationId = dto.conversationId,
            peerUserId = dto.peer.userId,
            peerDisplayName = dto.peer.displayName,
        )
    }

/**
 * A null existingRelationshipType stays null.
 */
internal suspend fun InvitationRepositoryImpl.resolveInvitation(token: String): InvitationPreview =
    api.resolveInvitation(InvitationTokenRequestDto(token)).let { dto ->
        InvitationPreview(
            invitationId = dto.invitationId,
            relationshipType = dto.relationshipType.toRelationshipType(),
            expiresAt = dto.expiresAt,
            inviterUserId = dto.inviter.userId,
            inviterDisplayName = dto.inviter.displayName,
            isSelfInvite = dto.isSelfInvite,
            existingRelationshipType = dto.existingRelationshipType?.toRelationshipType(),
        )
    }
