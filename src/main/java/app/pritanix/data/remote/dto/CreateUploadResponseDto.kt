/*
 * Serializable reply to an upload request; a missing uploadHeaders field decodes as an empty map,
 * while every other field must be present.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateUploadResponseDto(
    val mediaId: String,
    val uploadUrl: String,
    val uploadHeaders: Map<String, String> = emptyMap(),
    val expiresAt: Long,
    val uploadToken: String,
)
