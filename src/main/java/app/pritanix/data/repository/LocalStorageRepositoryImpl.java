package app.pritanix.data.repository;

import app.pritanix.data.local.dao.SyncStateDao_Impl;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Holds the sync-state DAO and the IO dispatcher given to it. It keeps no other state.
 */
public final class LocalStorageRepositoryImpl {
    public final SyncStateDao_Impl syncStateDao;
    public final CoroutineDispatcher io;

    public LocalStorageRepositoryImpl(SyncStateDao_Impl syncStateDao, CoroutineDispatcher io) {
        this.syncStateDao = syncStateDao;
        this.io = io;
    }
}
