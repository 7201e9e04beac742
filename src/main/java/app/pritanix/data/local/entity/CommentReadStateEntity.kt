/*
 * Room entity keeping a single readAt timestamp for each note's comments.
 */
package app.pritanix.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "comment_read_state")
data class CommentReadStateEntity(
    @PrimaryKey val noteId: String,
    val readAt: Long
)
