/*
 * Serializable page holding a session id, expiry and its signals; an absent signals field decodes
 * as an empty list.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SignalPageDto(
    val sessionId: String,
    val expiresAt: Long,
    val signals: List<SignalDto> = emptyList(),
)
