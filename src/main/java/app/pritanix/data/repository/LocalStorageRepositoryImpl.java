/*
 * Singleton that holds the sync-state DAO and the dispatcher injected under the name "io"; the
 * constructor only stores them.
 */
package app.pritanix.data.repository;

import app.pritanix.data.local.dao.SyncStateDao;

import kotlinx.coroutines.CoroutineDispatcher;

@javax.inject.Singleton
public final class LocalStorageRepositoryImpl {
    public final SyncStateDao syncStateDao;
    public final CoroutineDispatcher io;

    @javax.inject.Inject
    public LocalStorageRepositoryImpl(SyncStateDao syncStateDao, @javax.inject.Named("io") CoroutineDispatcher io) {
        this.syncStateDao = syncStateDao;
        this.io = io;
    }
}
