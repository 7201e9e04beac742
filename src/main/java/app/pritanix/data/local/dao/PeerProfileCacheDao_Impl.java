/*
 * Holds a Room database and an upsert adapter for cached peer profile entities, both set once in
 * the constructor and exposed as public final fields.
 */
package app.pritanix.data.local.dao;

import androidx.room.EntityUpsertAdapter;
import androidx.room.RoomDatabase;
import androidx.work.impl.model.WorkTagDao_Impl$1;

public final class PeerProfileCacheDao_Impl {
    public final RoomDatabase __db;

    public final EntityUpsertAdapter __upsertAdapterOfCachedPeerProfileEntity;

    public PeerProfileCacheDao_Impl(final RoomDatabase database) {
        this.__db = database;
        this.__upsertAdapterOfCachedPeerProfileEntity = new EntityUpsertAdapter(new WorkTagDao_Impl$1((byte) 17), new UsageDayDao_Impl$2((byte) 12), (byte) 0);
    }
}
