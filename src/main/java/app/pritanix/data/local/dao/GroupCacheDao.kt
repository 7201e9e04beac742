package app.pritanix.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import app.pritanix.data.local.entity.CachedGroupDetailEntity
import app.pritanix.data.local.entity.CachedGroupMemberEntity

/**
 * Cached group details and members, both keyed by conversationId. Members are not removed with
 * their detail row: [clearGroup] removes both.
 */
@Dao
abstract class GroupCacheDao {
    @Query("SELECT * FROM cached_group_details WHERE conversationId = :conversationId")
    abstract suspend fun detail(conversationId: String): CachedGroupDetailEntity?

    @Query("SELECT * FROM cached_group_members WHERE conversationId = :conversationId ORDER BY joinedAt, userId")
    abstract suspend fun members(conversationId: String): List<CachedGroupMemberEntity>

    @Upsert
    abstract suspend fun upsertDetail(detail: CachedGroupDetailEntity)

    @Upsert
    abstract suspend fun upsertMembers(members: List<CachedGroupMemberEntity>)

    @Query("UPDATE cached_group_details SET accessible = 0 WHERE conversationId = :conversationId")
    abstract suspend fun markInaccessible(conversationId: String)

    @Query("DELETE FROM cached_group_details WHERE conversationId = :conversationId")
    abstract suspend fun clearDetail(conversationId: String)

    @Query("DELETE FROM cached_group_members WHERE conversationId = :conversationId")
    abstract suspend fun clearMembers(conversationId: String)

    /** Makes the group's cached members exactly [members]. */
    @Transaction
    open suspend fun replaceMembers(conversationId: String, members: List<CachedGroupMemberEntity>) {
        clearMembers(conversationId)
        upsertMembers(members)
    }

    /** Removes the group's detail row and its members together. */
    @Transaction
    open suspend fun clearGroup(conversationId: String) {
        clearMembers(conversationId)
        clearDetail(conversationId)
    }
}
