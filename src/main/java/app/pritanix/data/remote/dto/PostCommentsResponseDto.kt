/*
 * Serializable response whose accepted-id and comment lists default to empty when missing.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class PostCommentsResponseDto(
    val acceptedCommentIds: List<String> = emptyList(),
    val comments: List<CommentDto> = emptyList()
)
