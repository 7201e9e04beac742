/*
 * Serializable request body describing media to upload: MIME type, size, width, height, SHA-256
 * digest, and an isPaper flag defaulting to false.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateUploadRequestDto(
    val mimeType: String,
    val size: Long,
    val width: Int,
    val height: Int,
    val sha256: String,
    val isPaper: Boolean = false,
)
