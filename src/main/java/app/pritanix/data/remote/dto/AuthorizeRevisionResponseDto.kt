/*
 * Serializable reply holding the revision id, an upload token and string-keyed upload entries.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AuthorizeRevisionResponseDto(
    val revisionId: String,
    val uploads: Map<String, RevisionUploadDto>,
    val uploadToken: String,
)
