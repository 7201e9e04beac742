/*
 * Request body for accepting a live invite; candidates default to an empty list when omitted.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AcceptLiveInviteRequestDto(
    val negotiationId: String,
    val answer: String,
    val candidates: List<String> = emptyList(),
)
