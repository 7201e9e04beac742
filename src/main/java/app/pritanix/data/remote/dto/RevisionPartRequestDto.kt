/*
 * Serializable part descriptor with size and sha256; mimeType defaults to null when absent.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RevisionPartRequestDto(
    val size: Long,
    val sha256: String,
    val mimeType: String? = null,
)
