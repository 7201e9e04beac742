package app.pritanix.domain.invitation

/**
 * active is stored as given and is not derived from revokedAt or expiresAt.
 */
data class InvitationSummary(
    val invitationId: String,
    val relationshipType: RelationshipType,
    val expiresAt: Long,
    val revokedAt: Long?,
    val acceptanceCount: Int,
    val active: Boolean,
    // The share URL, or null if there is none.
    val url: String?,
)
