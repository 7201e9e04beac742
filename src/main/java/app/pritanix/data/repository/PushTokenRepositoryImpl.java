/*
 * Singleton implementation of PushTokenRepository. It holds the control-plane API, the session
 * store, Firebase messaging, app preferences and the "io" dispatcher. Its constructor only stores
 * these injected references, and the class declares no methods of its own.
 */
package app.pritanix.data.repository;

import app.pritanix.data.identity.SessionStore;
import app.pritanix.data.preferences.AppPreferences;
import app.pritanix.data.remote.ControlPlaneApi;
import app.pritanix.domain.push.PushTokenRepository;

import com.google.firebase.messaging.FirebaseMessaging;

import kotlinx.coroutines.CoroutineDispatcher;

@javax.inject.Singleton
public final class PushTokenRepositoryImpl implements PushTokenRepository {
    public final ControlPlaneApi api;
    public final SessionStore session;
    public final FirebaseMessaging messaging;
    public final AppPreferences preferences;
    public final CoroutineDispatcher io;

    /**
     * The dispatcher is resolved by the name "io", so the dependency graph must provide a
     * dispatcher under that exact qualifier.
     */
    @javax.inject.Inject
    public PushTokenRepositoryImpl(ControlPlaneApi api, SessionStore session, FirebaseMessaging messaging, AppPreferences preferences, @javax.inject.Named("io") CoroutineDispatcher io) {
        this.api = api;
        this.session = session;
        this.messaging = messaging;
        this.preferences = preferences;
        this.io = io;
    }
}
