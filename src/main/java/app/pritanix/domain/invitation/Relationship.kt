package app.pritanix.domain.invitation

/**
 * peerHasPartner is a stored flag that nothing in this class keeps in sync.
 */
data class Relationship(
    val relationshipId: String,
    val type: RelationshipType,
    val createdAt: Long,
    // The peer, from the viewer's perspective.
    val peerUserId: String,
    val peerDisplayName: String,
    // Whether the peer currently has a partner.
    val peerHasPartner: Boolean,
)
