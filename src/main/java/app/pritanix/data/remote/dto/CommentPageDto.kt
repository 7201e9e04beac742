/*
 * Decodes one page of comments; missing fields default to an empty list and null nextBefore.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CommentPageDto(
    val comments: List<CommentDto> = emptyList(),
    val nextBefore: Long? = null,
)
