/*
 * Keeps the cached_invitations table matched to a given list. Rows whose invitationId is not in
 * the list are deleted, then each listed entity is inserted or updated in place. Both steps run on
 * one writable connection inside a transaction, with the delete first. The upsert adapter built in
 * the constructor holds the insert and update statements the second step uses.
 */
package app.pritanix.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.pritanix.data.local.entity.CachedInvitationEntity

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class InvitationCacheDao_Impl(
  __db: RoomDatabase,
) {
  private val __db: RoomDatabase

  private val __upsertAdapterOfCachedInvitationEntity: EntityUpsertAdapter<CachedInvitationEntity>
  init {
    this.__db = __db
    // Room's upsert tries the INSERT first and falls back to the UPDATE when the insert hits a key
    // conflict. The UPDATE matches rows on invitationId, which is bound both as a new value and,
    // at index 5, as the match key.
    this.__upsertAdapterOfCachedInvitationEntity = EntityUpsertAdapter<CachedInvitationEntity>(object : EntityInsertAdapter<CachedInvitationEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `cached_invitations` (`invitationId`,`conversationId`,`inviterPubkey`,`cachedAtMillis`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CachedInvitationEntity) {
        statement.bindText(1, entity.invitationId)
        statement.bindText(2, entity.conversationId)
        statement.bindText(3, entity.inviterPubkey)
        statement.bindLong(4, entity.cachedAtMillis)
      }
    }, object : EntityDeleteOrUpdateAdapter<CachedInvitationEntity>() {
      protected override fun createQuery(): String =
          "UPDATE `cached_invitations` SET `invitationId` = ?,`conversationId` = ?,`inviterPubkey` = ?,`cachedAtMillis` = ? WHERE `invitationId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CachedInvitationEntity) {
        statement.bindText(1, entity.invitationId)
        statement.bindText(2, entity.conversationId)
        statement.bindText(3, entity.inviterPubkey)
        statement.bindLong(4, entity.cachedAtMillis)
        statement.bindText(5, entity.invitationId)
      }
    })
  }

  public suspend fun replaceAll(entities: List<CachedInvitationEntity>) {
    // An empty list clears the whole cache.
    if (entities.isEmpty()) {
      performSuspending(__db, false, true) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM cached_invitations")
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      }
      return
    }
    val ids: List<String> = entities.map { it.invitationId }
    val _stringBuilder = StringBuilder()
    // With ids ["a","b"] this becomes "DELETE FROM cached_invitations WHERE invitationId NOT IN
    // (?,?)", and the loop below binds "a" to 1 and "b" to 2. SQLite parameters are 1-based.
    _stringBuilder.append("DELETE FROM cached_invitations WHERE invitationId NOT IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
      // This runs after the delete on the same connection, so the listed rows are written back and
      // every other row is gone. If two entities share an invitationId, the later one overwrites
      // the earlier one through the update path.
      __upsertAdapterOfCachedInvitationEntity.upsert(_connection, entities)
    }
  }
}
