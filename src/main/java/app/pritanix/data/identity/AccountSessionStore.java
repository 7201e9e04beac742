/*
 * Holds the application Context and the preferences key for the account session. The constructor
 * loads the Android Keystore, so a keystore failure surfaces when this singleton is first
 * injected.
 */
package app.pritanix.data.identity;

import android.content.Context;

import androidx.datastore.preferences.core.Preferences;

import java.security.KeyStore;

/**
 * Persists the local account session.
 */
@javax.inject.Singleton
public final class AccountSessionStore {
    public final Context context;

    public static final Preferences.Key<?> KEY_SESSION = new Preferences.Key<>("account_session");

    @javax.inject.Inject()
    public AccountSessionStore(@org.jetbrains.annotations.NotNull()
    @dagger.hilt.android.qualifiers.ApplicationContext()
    android.content.Context context) {
        super();
        this.context = context;
        try {
            KeyStore.getInstance("AndroidKeyStore").load(null);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original checked exception escapes unwrapped. The throw at
        // each call site only tells the compiler that the path ends there.
        throw (T) thrown;
    }
}
