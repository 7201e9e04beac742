package app.pritanix.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import app.pritanix.data.local.entity.CachedProfileEntity

/** The signed-in user's own cached profile, stored under profileKey 'self'. */
@Dao
interface ProfileCacheDao {
    @Query("SELECT * FROM cached_profile WHERE profileKey = 'self'")
    suspend fun find(): CachedProfileEntity?

    @Upsert
    suspend fun upsert(profile: CachedProfileEntity)
}
