/*
 * Saves sync state rows through Room. The constructor keeps the database and builds one upsert
 * adapter, which each upsert call then runs on the connection that a suspending database call
 * hands it.
 */
package app.pritanix.data.local.dao

import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.work.impl.model.`WorkTagDao_Impl$1`

import app.pritanix.data.local.entity.SyncStateEntity

public class SyncStateDao_Impl(
  __db: RoomDatabase,
) {
  private val __db: RoomDatabase

  private val __upsertAdapterOfSyncStateEntity: EntityUpsertAdapter<SyncStateEntity>
  init {
    this.__db = __db
    this.__upsertAdapterOfSyncStateEntity = EntityUpsertAdapter<SyncStateEntity>(`WorkTagDao_Impl$1`(23.toByte()), `UsageDayDao_Impl$2`(17.toByte()), 0.toByte())
  }

  /**
   * Runs as a writable transaction.
   */
  public suspend fun upsert(state: SyncStateEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfSyncStateEntity.upsert(_connection, state)
  }
}
