/*
 * Holds the control-plane API client, the app environment and an IO dispatcher; the constructor
 * only stores the three references, and the class declares nothing else.
 */
package app.pritanix.data.repository;

import app.pritanix.core.environment.AppEnvironment;
import app.pritanix.data.remote.ControlPlaneApi;

import kotlinx.coroutines.CoroutineDispatcher;

public final class HealthRepositoryImpl {
    public final ControlPlaneApi api;
    public final AppEnvironment environment;
    public final CoroutineDispatcher io;

    public HealthRepositoryImpl(ControlPlaneApi api, AppEnvironment environment, CoroutineDispatcher io) {
        this.api = api;
        this.environment = environment;
        this.io = io;
    }
}
