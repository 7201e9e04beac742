/*
 * Room entity caching note revision metadata: sequence numbers, author user and device, and a
 * content hash, but no content body.
 */
package app.pritanix.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Keyed by revisionId; noteId and createdAt are indexed for lookup.
 */
@Entity(
    tableName = "cached_revisions",
    indices = [Index("noteId"), Index("createdAt")]
)
/**
 * liveSessionId and roomId are nullable, so a revision row can exist without either.
 */
data class CachedRevisionEntity(
    @PrimaryKey val revisionId: String,
    val noteId: String,
    val sequence: Int,
    val baseSequence: Int,
    val authorUserId: String,
    val authorDeviceId: String,
    val liveSessionId: String?,
    val contentHash: String,
    val createdAt: Long,
    val cachedAt: Long,
    val roomId: String?
)
