/*
 * Describes one group invitation exchanged as serialized data.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Missing conversationId or token fields decode as empty strings.
 */
@Serializable
data class GroupInvitationDto(
    val invitationId: String,
    val conversationId: String = "",
    val shortCode: String,
    val token: String = "",
    val url: String,
    val expiresAt: Long,
)
