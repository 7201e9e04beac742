package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from the payload; all others must be present to decode.
 */
@Serializable
data class LiveSessionDto(
    val sessionId: String,
    val conversationId: String,
    val noteId: String? = null,
    val roomId: String? = null,
    val initiatorDeviceId: String,
    val createdAt: Long,
    val expiresAt: Long,
    /** Server time in epoch ms. 0 if the server didn't send it. */
    val serverTimeMillis: Long = 0,
    val members: List<LiveMemberDto> = emptyList(),
)
