/*
 * Serializable wrapper whose only field is a list of conversation records.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ConversationListDto(
    val conversations: List<ConversationDto>,
)
