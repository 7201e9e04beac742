package app.pritanix.data.local.entity

import androidx.room.Entity
import androidx.room.Index

/**
 * SQLite unique indexes treat NULLs as distinct, so rows without a sequence or pendingId never
 * clash.
 */
@Entity(
    tableName = "note_comments",
    primaryKeys = ["noteId", "commentId"],
    indices = [
        Index(value = ["noteId", "sequence"], unique = true),
        Index(value = ["pendingId"], unique = true)
    ]
)
/**
 * commentId need only be unique within its note.
 */
data class NoteCommentEntity(
    val noteId: String,
    val commentId: String,
    val authorUserId: String,
    val authorDeviceId: String,
    val body: String,
    val clientCreatedAt: Long,
    val state: String,
    val sequence: Long?,
    val roomId: String?,
    val pendingId: String?,
    val receivedAt: Long
)
