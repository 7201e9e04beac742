package app.pritanix.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A sticker in the saved-stickers library. The image is kept at [localPath];
 * [mediaId] is its server media reference, if any.
 */
@Entity(tableName = "saved_stickers")
data class SavedStickerEntity(
    @PrimaryKey val id: String,
    val localPath: String?,
    val mediaId: String?,
    val width: Int,
    val height: Int,
    val createdAt: Long,
    val deleted: Boolean,
    val pending: Boolean,
)
