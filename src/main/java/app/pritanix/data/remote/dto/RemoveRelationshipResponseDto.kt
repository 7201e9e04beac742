/*
 * Serializable response with a removed flag and peer id; a missing conversationId decodes as null.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RemoveRelationshipResponseDto(
    val removed: Boolean,
    val peerUserId: String,
    val conversationId: String? = null,
)
