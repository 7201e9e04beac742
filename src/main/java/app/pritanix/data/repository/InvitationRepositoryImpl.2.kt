package app.pritanix.data.repository

import app.pritanix.data.local.entity.CachedInvitationEntity
import app.pritanix.domain.invitation.InvitationSummary
import app.pritanix.domain.invitation.RelationshipType

/**
 * Maps a stored relationship type string to the enum; anything other than
 * `PARTNER` is treated as [RelationshipType.FRIEND].
 */
fun String.toRelationshipType(): RelationshipType =
    if (this == "PARTNER") RelationshipType.PARTNER else RelationshipType.FRIEND

/**
 * Builds the summary as of now, which callers pass as a timestamp in the same units as expiresAt.
 */
fun CachedInvitationEntity.toSummary(now: Long): InvitationSummary {
    // An invitation is active only if never revoked and not yet expired; expiresAt equal to now
    // counts as expired.
    val isActive = revokedAt == null && expiresAt > now
    // An unrecognised stored relationship type falls back to FRIEND instead of failing the
    // mapping.
    return InvitationSummary(
        invitationId = invitationId,
        relationshipType = try { RelationshipType.valueOf(relationshipType) } catch (_: Throwable) { RelationshipType.FRIEND },
        expiresAt = expiresAt,
        revokedAt = revokedAt,
        acceptanceCount = acceptanceCount,
        active = isActive,
        // Only an active invitation exposes its share URL.
        url = url.takeIf { isActive },
    )
}
