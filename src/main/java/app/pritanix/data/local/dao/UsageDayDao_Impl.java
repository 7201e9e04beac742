/*
 * Holds a Room database and one upsert adapter, both set once in the constructor and exposed as
 * public final fields.
 */
package app.pritanix.data.local.dao;

import androidx.room.EntityUpsertAdapter;
import androidx.room.RoomDatabase;
import androidx.work.impl.model.WorkTagDao_Impl$1;

@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class UsageDayDao_Impl {
  public final RoomDatabase __db;

  public final EntityUpsertAdapter __upsertAdapterOfUsageDayEntity;

  public UsageDayDao_Impl(RoomDatabase database) {
    __db = database;
    // Combines two separately built adapter objects and a byte argument into the single upsert
    // adapter.
    __upsertAdapterOfUsageDayEntity = new EntityUpsertAdapter(new WorkTagDao_Impl$1((byte) 24),
        new UsageDayDao_Impl$2((byte) 0), (byte) 0);
  }
}
