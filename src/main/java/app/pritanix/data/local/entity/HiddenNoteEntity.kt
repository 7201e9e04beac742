/*
 * Room entity holding only noteIds, one row per note.
 */
package app.pritanix.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "hidden_notes")
data class HiddenNoteEntity(
    @PrimaryKey val noteId: String
)
