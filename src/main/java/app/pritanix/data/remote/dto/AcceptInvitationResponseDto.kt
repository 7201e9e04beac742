/*
 * Models the JSON reply to accepting an invitation; when the payload omits downgradeReason or
 * conversationId, they default to null.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AcceptInvitationResponseDto(
    val relationshipId: String,
    val requestedType: String,
    val effectiveType: String,
    val downgraded: Boolean,
    val downgradeReason: String? = null,
    val conversationId: String? = null,
    val peer: AcceptPeerDto,
)
