/*
 * Serializable download part holding a URL string and a Long expiry value.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RevisionDownloadPartDto(
    val url: String,
    val expiresAt: Long
)
