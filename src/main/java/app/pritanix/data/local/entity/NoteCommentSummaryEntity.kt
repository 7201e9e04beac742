package app.pritanix.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Local, denormalized summary of a note's comments: the comment count and a
 * preview of the latest comment.
 */
@Entity(tableName = "note_comment_summaries")
data class NoteCommentSummaryEntity(
    @PrimaryKey val noteId: String,
    val count: Int,
    val latestCommentId: String,
    val latestAuthorUserId: String,
    val latestPreview: String,
    val latestCreatedAt: Long,
)
