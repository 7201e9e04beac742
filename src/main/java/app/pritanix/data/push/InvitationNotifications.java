package app.pritanix.data.push;

import android.content.Context;

/** Banner presentation for invitation events. */
public final class InvitationNotifications {
    public final Context context;
    /**
     * Only stores the Context; this class declares no other members.
     */
    public InvitationNotifications(Context context) {
        this.context = context;
    }
}
