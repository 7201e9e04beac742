/*
 * Serializable user profile; absent avatar fields decode as a null media id and version 0.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class UserProfileDto(
    val userId: String,
    val displayName: String,
    val avatarMediaId: String? = null,
    val avatarVersion: Int = 0,
)
