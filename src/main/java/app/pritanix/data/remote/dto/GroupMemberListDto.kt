/*
 * Serializable member list for one conversation, tagged with a version; a missing members field
 * decodes as empty.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class GroupMemberListDto(
    val conversationId: String,
    val membershipVersion: Int,
    val members: List<GroupMemberDto> = emptyList(),
)
