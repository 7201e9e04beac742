/*
 * Serializable request body pairing one negotiation id with a list of candidate strings.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class PostLiveInviteCandidatesRequestDto(
    val negotiationId: String,
    val candidates: List<String>
)
