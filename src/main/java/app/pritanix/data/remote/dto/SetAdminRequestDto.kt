/*
 * Serializable object carrying a single true or false admin flag.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SetAdminRequestDto(val admin: Boolean)
