/*
 * Serializable friend-list wrapper, where a missing friends field decodes as an empty list.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class FriendListDto(
    val friends: List<FriendDto> = emptyList(),
)
