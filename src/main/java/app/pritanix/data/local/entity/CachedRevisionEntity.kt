package app.pritanix.data.local.entity

import androidx.room.Entity
import androidx.room.Index

/**
 * A note holds at most one row per sequence; revisionId is indexed for lookup but not declared
 * unique.
 */
@Entity(
    tableName = "cached_revisions",
    primaryKeys = ["noteId", "sequence"],
    indices = [Index("revisionId")]
)
data class CachedRevisionEntity(
    val revisionId: String,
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
