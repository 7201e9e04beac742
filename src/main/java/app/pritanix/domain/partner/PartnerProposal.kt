/*
 * One partner request with its direction, status, and the other user's id and name.
 */
package app.pritanix.domain.partner

data class PartnerProposal(
    val requestId: String,
    val direction: PartnerProposalDirection,
    val status: PartnerProposalStatus,
    val otherUserId: String,
    val otherDisplayName: String,
)
