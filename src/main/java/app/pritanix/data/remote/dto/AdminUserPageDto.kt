/*
 * Serializable page of user records, whose nextCursor decodes as null when the key is absent.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AdminUserPageDto(
    val users: List<AdminUserDto>,
    val nextCursor: String? = null
)
