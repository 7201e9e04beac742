/*
 * Carries a live invite's bootstrap data as a kotlinx.serialization class that can be encoded and
 * decoded.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing when decoding; the others are required.
 */
@Serializable
data class LiveInviteBootstrapDto(
    val inviteId: String,
    val roomId: String,
    val conversationId: String,
    val noteId: String,
    val negotiationId: String,
    val fromUserId: String,
    val fromDeviceId: String,
    val fromIdentityPublicKey: String = "",
    val sessionId: String = "",
    val offer: String,
    val candidates: List<String> = emptyList(),
    val candidateCount: Int = 0,
    val expiresAt: Long,
)
