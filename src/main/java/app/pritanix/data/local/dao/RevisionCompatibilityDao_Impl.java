/*
 * Holds a Room database and an upsert adapter for revision compatibility entities; both are set
 * once at construction, so every upsert through one instance shares the same adapter.
 */
package app.pritanix.data.local.dao;

import androidx.room.EntityUpsertAdapter;
import androidx.room.RoomDatabase;
import androidx.work.impl.model.WorkTagDao_Impl$1;

public final class RevisionCompatibilityDao_Impl {
    public final RoomDatabase __db;

    public final EntityUpsertAdapter __upsertAdapterOfRevisionCompatibilityEntity;

    public RevisionCompatibilityDao_Impl(final RoomDatabase database) {
        this.__db = database;
        this.__upsertAdapterOfRevisionCompatibilityEntity = new EntityUpsertAdapter(new WorkTagDao_Impl$1((byte) 21), new UsageDayDao_Impl$2((byte) 16), (byte) 0);
    }
}
