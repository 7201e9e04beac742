/*
 * Serializable holder for one conversation's removal entries; a missing removals field decodes as
 * an empty list.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class GroupRemovalListDto(
    val conversationId: String,
    val removals: List<GroupRemovalDto> = emptyList(),
)
