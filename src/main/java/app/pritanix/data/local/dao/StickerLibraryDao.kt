package app.pritanix.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.pritanix.data.local.entity.SavedStickerEntity
import kotlinx.coroutines.flow.Flow

/** The saved-stickers library; deleted rows stay as tombstones until the server knows. */
@Dao
interface StickerLibraryDao {
    @Query("SELECT * FROM saved_stickers WHERE deleted = 0 ORDER BY createdAt DESC")
    fun all(): Flow<List<SavedStickerEntity>>

    /** Rows with local changes not yet pushed. */
    @Query("SELECT * FROM saved_stickers WHERE pending = 1")
    suspend fun snapshot(): List<SavedStickerEntity>

    @Query("SELECT * FROM saved_stickers WHERE id = :id")
    suspend fun get(id: String): SavedStickerEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun put(sticker: SavedStickerEntity)
}
