/*
 * Serializable revision record carrying a sequence number, a content hash and download parts
 * looked up by string key.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RevisionDownloadDto(
    val revisionId: String,
    val sequence: Int,
    val contentHash: String,
    val downloads: Map<String, RevisionDownloadPartDto>
)
