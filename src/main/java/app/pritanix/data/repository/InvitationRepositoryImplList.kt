/*
 * Lists invitations from the API and maps them to summaries. As a best effort, it replaces the
 * cached invitation rows and stamps the invitations sync time. refresh calls it before
 * relationships.
 */
package app.pritanix.data.repository

import app.pritanix.data.local.entity.CachedInvitationEntity
import app.pritanix.data.local.entity.SyncStateEntity
import app.pritanix.domain.invitation.InvitationSummary

/**
 * An API exception propagates out of this function and skips the cache step.
 */
internal suspend fun InvitationRepositoryImpl.invitations(): List<InvitationSummary> =
    api.listInvitations().invitations.map { dto ->
        InvitationSummary(
            invitationId = dto.invitationId,
            relationshipType = dto.relationshipType.toRelationshipType(),
            expiresAt = dto.expiresAt,
            revokedAt = dto.revokedAt,
            acceptanceCount = dto.acceptanceCount,
            active = dto.active,
            url = dto.url,
        )
    }.also { invitations ->
        // Refreshing the local cache is best-effort; the fetched list is returned either way.
        runCatching {
            // The cached row keeps the type by enum name and carries no active flag.
            invitationCache.replace(
                invitations.map { invitation ->
                    CachedInvitationEntity(
                        invitationId = invitation.invitationId,
                        relationshipType = invitation.relationshipType.name,
                        expiresAt = invitation.expiresAt,
                        revokedAt = invitation.revokedAt,
                        acceptanceCount = invitation.acceptanceCount,
                        url = invitation.url,
                    )
                },
            )
            // This is skipped when replace throws, so the timestamp only follows a stored list.
            syncState.upsert(SyncStateEntity("invitations", System.currentTimeMillis()))
        }
    }
