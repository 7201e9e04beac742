package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * A direct conversation with `peerUserId`, with a `created` flag.
 */
@Serializable
data class DirectConversationDto(
    val conversationId: String,
    val created: Boolean = false,
    val peerUserId: String = "",
)
