/*
 * Creates a personal invitation on the server, returns it, and mirrors it into the local
 * invitation cache on a best-effort basis. The invitation is returned even when caching fails.
 */
package app.pritanix.data.repository

import app.pritanix.data.local.entity.CachedInvitationEntity
import app.pritanix.data.local.entity.SyncStateEntity
import app.pritanix.data.remote.dto.CreateInvitationRequestDto
import app.pritanix.domain.invitation.Invitation
import app.pritanix.domain.invitation.RelationshipType

internal class CreateInvitation(
    private val dependencies: InvitationRepositoryImpl,
    private val requestedRelationshipType: RelationshipType,
) {
    suspend fun create(): Invitation {
        // The enum's name is sent as the requested type. The reply's own type string is parsed and
        // used from here on, including in the cached row.
        val response = dependencies.api.createInvitation(
            CreateInvitationRequestDto(requestedRelationshipType.name),
        )
        val invitation = Invitation(
            invitationId = response.invitationId,
            relationshipType = response.relationshipType.toRelationshipType(),
            url = response.url,
            expiresAt = response.expiresAt,
        )
        // A failed cache write skips the sync-state update.
        runCatching {
            // A fresh invitation is cached as unrevoked with zero acceptances.
            dependencies.invitationCache.insertReplacing(
                listOf(
                    CachedInvitationEntity(
                        invitationId = invitation.invitationId,
                        relationshipType = invitation.relationshipType.name,
                        expiresAt = invitation.expiresAt,
                        revokedAt = null,
                        acceptanceCount = 0,
                        url = invitation.url,
                    ),
                ),
            )
            // The "invitations" sync stamp records the local wall-clock time of this write.
            dependencies.syncState.upsert(SyncStateEntity("invitations", System.currentTimeMillis()))
        }
        return invitation
    }

}
