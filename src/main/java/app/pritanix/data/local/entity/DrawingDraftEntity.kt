/*
 * Room entity holding one drawing draft per draftKey as a string payload with its update time.
 */
package app.pritanix.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "drawing_drafts")
data class DrawingDraftEntity(
    @PrimaryKey val draftKey: String,
    val payload: String,
    val updatedAt: Long
)
