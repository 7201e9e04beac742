/*
 * Serializable data class whose name and avatarMediaId fields are both optional and default to
 * null.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateGroupRequestDto(
    val name: String? = null,
    val avatarMediaId: String? = null,
)
