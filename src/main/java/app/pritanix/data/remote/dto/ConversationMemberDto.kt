/*
 * Serializable conversation member record; a missing role field decodes as "MEMBER".
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ConversationMemberDto(
    val userId: String,
    val displayName: String,
    val role: String = "MEMBER",
)
