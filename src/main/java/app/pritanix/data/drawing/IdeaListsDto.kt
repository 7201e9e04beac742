/*
 * Holds three serializable string lists under the keys friend, partner and group.
 */
package app.pritanix.data.drawing

import kotlinx.serialization.Serializable

@Serializable
data class IdeaListsDto(
    val friend: List<String>,
    val partner: List<String>,
    val group: List<String>,
)
