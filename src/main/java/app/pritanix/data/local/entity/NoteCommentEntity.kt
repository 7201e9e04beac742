/*
 * Room entity for comments on notes, keyed by the noteId and commentId pair, so a commentId need
 * only be unique within one note.
 */
package app.pritanix.data.local.entity

import androidx.room.Entity
import androidx.room.Index

/**
 * Indexed for lookups by note together with state, and by pendingId.
 */
@Entity(
    tableName = "note_comments",
    primaryKeys = ["noteId", "commentId"],
    indices = [
        Index(value = ["noteId", "state"]),
        Index(value = ["pendingId"])
    ]
)
/**
 * sequence, roomId and pendingId may be null, and state is an unrestricted String.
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
