/*
 * Serializable batch of comment inputs, with a room id that defaults to null.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class PostCommentsRequestDto(
    val comments: List<CommentInputDto>,
    val roomId: String? = null
)
