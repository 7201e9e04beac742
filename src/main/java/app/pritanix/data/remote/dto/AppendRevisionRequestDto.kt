/*
 * Defines the serializable body for appending a revision on a base sequence.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Optional fields default to null; formatVersion defaults to 1.
 */
@Serializable
data class AppendRevisionRequestDto(
    val uploadToken: String,
    val baseSequence: Int,
    val contentHash: String,
    val liveSessionId: String? = null,
    val roomId: String? = null,
    val contributorUserIds: List<String>? = null,
    val formatVersion: Int = 1,
    val comments: List<CommentInputDto>? = null,
)
