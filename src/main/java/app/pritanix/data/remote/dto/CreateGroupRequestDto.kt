/*
 * Serializable request body that carries only the name of the group to create.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateGroupRequestDto(
    val name: String
)
