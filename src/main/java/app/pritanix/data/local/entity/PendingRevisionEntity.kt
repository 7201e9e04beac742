package app.pritanix.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A note revision stored locally and queued for sending. [attempts] and
 * [lastFailure] record the send attempts made so far.
 */
@Entity(tableName = "pending_revisions", indices = [Index("noteId"), Index("state")])
data class PendingRevisionEntity(
    @PrimaryKey val pendingId: String,
    val noteId: String,
    val baseSequence: Int,
    val payload: String,
    val liveSessionId: String?,
    val state: String,
    val attempts: Int,
    val lastFailure: String?,
    val createdAt: Long,
    val updatedAt: Long,
    val roomId: String?,
)
