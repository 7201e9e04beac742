package app.pritanix.domain.invitation

// What accepting an invitation returns.
data class AcceptedInvitation(
    val relationshipId: String,
    val requestedType: RelationshipType,
    val effectiveType: RelationshipType,
    val downgraded: Boolean,
    val downgradeReason: String?,
    val conversationId: String?,
    val peerUserId: String,
    val peerDisplayName: String,
    val peerHasPartner: Boolean = false,
)
