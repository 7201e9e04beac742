/*
 * Carries one live-invite answer record, serializable with kotlinx.serialization.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Decoding needs only inviteId, negotiationId and status; any other absent field takes its
 * default, such as an empty candidate list or nextAfter 0.
 */
@Serializable
data class LiveInviteAnswerDto(
    val inviteId: String,
    val negotiationId: String,
    val status: String,
    val answer: String? = null,
    val candidates: List<String> = emptyList(),
    val nextAfter: Int = 0,
    val acceptedAt: Long? = null,
    val fromUserId: String = "",
    val fromDeviceId: String = "",
    val fromIdentityPublicKey: String = "",
)
