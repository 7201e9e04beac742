/*
 * A singleton that keeps only the injected application context. It declares no methods, so it
 * shows no notification itself.
 */
package app.pritanix.data.push;

import android.content.Context;

import dagger.hilt.android.qualifiers.ApplicationContext;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Banner presentation for invitation events. */
@Singleton
public final class InvitationNotifications {
    public final Context context;
    @Inject
    public InvitationNotifications(@ApplicationContext Context context) {
        this.context = context;
    }
}
