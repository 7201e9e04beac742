/*
 * Serializable body with one required userId string and no default, so decoding input without that
 * field fails.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class TransferOwnershipRequestDto(val userId: String)
