/*
 * Serializable request whose only field, the upload token, is required.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RegisterMediaRequestDto(val uploadToken: String)
