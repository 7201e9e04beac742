package app.pritanix.data.push;

import android.content.Context;

/**
 * Notifications for live-doodle invites.
 */
public final class LiveInviteNotifications {
    public final Context context;
    /**
     * Only stores the Context; this class declares no other members.
     */
    public LiveInviteNotifications(Context context) {
        this.context = context;
    }
}
