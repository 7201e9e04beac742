/*
 * A singleton that keeps only the injected application context. It declares no methods, so it
 * posts no notification itself.
 */
package app.pritanix.data.push;

import android.content.Context;

import dagger.hilt.android.qualifiers.ApplicationContext;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Notifications for live-doodle invites.
 */
@Singleton
public final class LiveInviteNotifications {
    public final Context context;
    @Inject
    public LiveInviteNotifications(@ApplicationContext Context context) {
        this.context = context;
    }
}
