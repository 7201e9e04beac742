/*
 * Keeps one counter row per day string, read singly or all in day order.
 */
package app.pritanix.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import app.pritanix.data.local.entity.UsageDayEntity

/** Local usage counters, one row per day. */
@Dao
interface UsageDayDao {
    /**
     * Null for a day with no counters.
     */
    @Query("SELECT * FROM usage_days WHERE day = :day")
    suspend fun get(day: String): UsageDayEntity?

    @Query("SELECT * FROM usage_days ORDER BY day")
    suspend fun all(): List<UsageDayEntity>

    /**
     * Replaces the day's row, or adds it if missing.
     */
    @Upsert
    suspend fun upsert(day: UsageDayEntity)

    /**
     * Removes one day's row; clear removes every day.
     */
    @Query("DELETE FROM usage_days WHERE day = :day")
    suspend fun delete(day: String)

    @Query("DELETE FROM usage_days")
    suspend fun clear()
}
