/*
 * Caches group details as JSON keyed by groupId, and group membership as (groupId, userId) pairs,
 * in two tables. The constructor builds an insert-or-update adapter for each table. replaceMembers
 * replaces one group's cached member list: it deletes that group's member rows and then upserts
 * the given members, each step in its own write transaction.
 */
package app.pritanix.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import app.pritanix.data.local.entity.CachedGroupDetailEntity
import app.pritanix.data.local.entity.CachedGroupMemberEntity

class GroupCacheDao_Impl(
  __db: RoomDatabase,
) : GroupCacheDao {
  val __db: RoomDatabase

  /**
   * Inserts a detail row, or on a groupId conflict updates its json and updatedAt.
   */
  val __upsertAdapterOfCachedGroupDetailEntity: EntityUpsertAdapter<CachedGroupDetailEntity>

  /**
   * Used by replaceMembers; a member row is identified by the groupId and userId pair.
   */
  val __upsertAdapterOfCachedGroupMemberEntity: EntityUpsertAdapter<CachedGroupMemberEntity>

  init {
    this.__db = __db
    val _insertAdapter =
        object : EntityInsertAdapter<CachedGroupDetailEntity>() {
          protected override fun createQuery(): String =
              "INSERT INTO `cached_group_details` (`groupId`,`json`,`updatedAt`) VALUES (?,?,?)"

          protected override fun bind(statement: SQLiteStatement, entity: CachedGroupDetailEntity) {
            statement.bindText(1, entity.groupId)
            statement.bindText(2, entity.json)
            statement.bindLong(3, entity.updatedAt)
          }
        }
    val _updateAdapter =
        object : EntityDeleteOrUpdateAdapter<CachedGroupDetailEntity>() {
          protected override fun createQuery(): String =
              "UPDATE `cached_group_details` SET `groupId` = ?,`json` = ?,`updatedAt` = ? WHERE `groupId` = ?"

          protected override fun bind(statement: SQLiteStatement, entity: CachedGroupDetailEntity) {
            statement.bindText(1, entity.groupId)
            statement.bindText(2, entity.json)
            statement.bindLong(3, entity.updatedAt)
            statement.bindText(4, entity.groupId)
          }
        }
    this.__upsertAdapterOfCachedGroupDetailEntity =
        EntityUpsertAdapter<CachedGroupDetailEntity>(_insertAdapter, _updateAdapter)
    val _insertAdapter_1 =
        object : EntityInsertAdapter<CachedGroupMemberEntity>() {
          protected override fun createQuery(): String =
              "INSERT INTO `cached_group_members` (`groupId`,`userId`) VALUES (?,?)"

          protected override fun bind(statement: SQLiteStatement, entity: CachedGroupMemberEntity) {
            statement.bindText(1, entity.groupId)
            statement.bindText(2, entity.userId)
          }
        }
    // The UPDATE sets both columns to the same values it matches on, so upserting a pair that
    // already exists leaves that row unchanged.
    val _updateAdapter_1 =
        object : EntityDeleteOrUpdateAdapter<CachedGroupMemberEntity>() {
          protected override fun createQuery(): String =
              "UPDATE `cached_group_members` SET `groupId` = ?,`userId` = ? WHERE `groupId` = ? AND `userId` = ?"

          protected override fun bind(statement: SQLiteStatement, entity: CachedGroupMemberEntity) {
            statement.bindText(1, entity.groupId)
            statement.bindText(2, entity.userId)
            statement.bindText(3, entity.groupId)
            statement.bindText(4, entity.userId)
          }
        }
    this.__upsertAdapterOfCachedGroupMemberEntity =
        EntityUpsertAdapter<CachedGroupMemberEntity>(_insertAdapter_1, _updateAdapter_1)
  }

  /**
   * The delete is filtered by groupId, so other groups' members stay as they are. An empty members
   * list leaves this group with no cached members, and a pair repeated in members ends up as one
   * row.
   */
  public override suspend fun replaceMembers(groupId: String, members: List<CachedGroupMemberEntity>) {
    // Drop the group's cached members first, then write the new ones.
    performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM cached_group_members WHERE groupId = ?"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, groupId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
    performSuspending(__db, false, true) { _connection ->
      __upsertAdapterOfCachedGroupMemberEntity.upsert(_connection, members)
    }
  }
}
