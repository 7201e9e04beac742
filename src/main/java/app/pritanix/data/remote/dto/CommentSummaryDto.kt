/*
 * Holds a comment count plus a LatestCommentDto; neither has a default, so decoding fails without
 * both.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CommentSummaryDto(val count: Int, val latest: LatestCommentDto)
