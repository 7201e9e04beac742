/*
 * Serializable wrapper whose only field is the list of relationship records.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RelationshipListDto(
    val relationships: List<RelationshipDto>,
)
