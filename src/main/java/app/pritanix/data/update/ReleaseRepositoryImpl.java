/*
 * Holds an API client and a coroutine dispatcher in public final fields, set once by the
 * constructor.
 */
package app.pritanix.data.update;

import app.pritanix.data.remote.ControlPlaneApi;

import kotlinx.coroutines.CoroutineDispatcher;

public final class ReleaseRepositoryImpl {
    public final ControlPlaneApi api;
    public final CoroutineDispatcher io;

    public ReleaseRepositoryImpl(ControlPlaneApi controlPlaneApi, CoroutineDispatcher coroutineDispatcher) {
        // getClass throws NullPointerException on a null argument before any field is set.
        controlPlaneApi.getClass();
        coroutineDispatcher.getClass();
        this.api = controlPlaneApi;
        this.io = coroutineDispatcher;
    }
}
