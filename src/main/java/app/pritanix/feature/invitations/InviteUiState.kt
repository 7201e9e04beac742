/*
 * Holds the whole invitations screen state as one immutable value, replaced by copies. The two
 * known flags tell a list that was never loaded apart from one that was loaded and is empty, since
 * both look like an empty list. hasPartner is not stored: it is recomputed from relationships on
 * each read, so it is false while that list is empty.
 */
package app.pritanix.feature.invitations

import app.pritanix.domain.error.DomainError
import app.pritanix.domain.friend.Friend
import app.pritanix.domain.friend.FriendRequest
import app.pritanix.domain.partner.PartnerProposal
import app.pritanix.domain.invitation.Invitation
import app.pritanix.domain.invitation.InvitationSummary
import app.pritanix.domain.invitation.Relationship
import app.pritanix.domain.invitation.RelationshipType

/**
 * creating, created, invitations and relationships have no defaults, so every construction must
 * give them; all other fields start empty, false or null.
 */
data class InviteUiState(
    val creating: Boolean,
    val loading: Boolean = false,
    val created: Invitation?,
    val invitations: List<InvitationSummary>,
    val relationships: List<Relationship>,
    /** Les relations ont été chargées (même vides). */
    val relationshipsKnown: Boolean = false,
    /** Les invitations ont été chargées. */
    val invitationsKnown: Boolean = false,
    val removing: String? = null,
    val changing: String? = null,
    val incomingRequests: List<FriendRequest> = emptyList(),
    val outgoingRequests: List<FriendRequest> = emptyList(),
    val incomingProposals: List<PartnerProposal> = emptyList(),
    val outgoingProposals: List<PartnerProposal> = emptyList(),
    val justFriendsWith: Friend? = null,
    val conversationByPeer: Map<String, String> = emptyMap(),
    val justPartneredWith: Pair<String, String>? = null,
    val avatars: Map<String, String> = emptyMap(),
    val error: DomainError? = null,
) {
    /** Vrai si l'une des relations est de type partenaire. */
    val hasPartner: Boolean get() = relationships.any { it.type == RelationshipType.PARTNER }
}
