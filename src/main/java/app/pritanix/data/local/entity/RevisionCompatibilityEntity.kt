package app.pritanix.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Cached revision-compatibility requirement for a conversation. */
@Entity(tableName = "revision_compatibility")
data class RevisionCompatibilityEntity(
    @PrimaryKey val conversationId: String,
    val minimumRevisionFormatVersion: Int,
    val fetchedAt: Long,
)
