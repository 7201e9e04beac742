/*
 * Serializable holder of a URL, its headers (empty when absent) and an expiry time.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RevisionUploadDto(
    val url: String,
    val headers: Map<String, String> = emptyMap(),
    val expiresAt: Long,
)
