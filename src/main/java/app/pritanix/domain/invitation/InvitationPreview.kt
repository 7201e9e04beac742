package app.pritanix.domain.invitation

// A preview of an invitation for its recipient: who minted the link plus what
// accepting would create.
data class InvitationPreview(
    val invitationId: String,
    val relationshipType: RelationshipType,
    val expiresAt: Long,
    val inviterUserId: String,
    val inviterDisplayName: String,
    val isSelfInvite: Boolean,
    val existingRelationshipType: RelationshipType?,
)
