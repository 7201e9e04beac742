/*
 * Serializable data class whose displayName, avatarMediaId and removeAvatar fields all default to
 * null.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateProfileRequestDto(
    val displayName: String? = null,
    val avatarMediaId: String? = null,
    val removeAvatar: Boolean? = null,
)
