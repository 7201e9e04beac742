/*
 * Serializable invite/negotiation pair with `stored` and `limit` counts, each zero when the JSON
 * omits it.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class LiveInviteCandidateBatchDto(
    val inviteId: String,
    val negotiationId: String,
    val stored: Int = 0,
    val limit: Int = 0,
)
