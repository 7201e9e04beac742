package app.pritanix.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Per-resource sync watermarks. */
@Entity(tableName = "sync_state")
data class SyncStateEntity(
    @PrimaryKey val resourceKey: String,
    val lastSyncedAt: Long,
)
