/*
 * Registers the "groups" notification channel, with localized name and description strings,
 * through the system NotificationManager. ensureChannel has to run before anything posts to that
 * channel id.
 */
package app.pritanix.data.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import app.pritanix.staging.R;

import dagger.hilt.android.qualifiers.ApplicationContext;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Notification setup for group changes.
 */
@Singleton
public final class GroupNotifications {
    public final Context context;

    @Inject
    public GroupNotifications(@ApplicationContext Context context) {
        this.context = context;
    }

    /** Creates the "groups" notification channel with default importance. */
    public final void ensureChannel() {
        Context context = this.context;
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // If the system returns no manager, nothing is created and the call quietly does nothing.
        if (manager != null) {
            NotificationChannel channel = new NotificationChannel("groups", context.getString(R.string.notif_channel_groups), 3);
            channel.setDescription(context.getString(R.string.notif_channel_groups_description));
            // Repeating the call with the same id is allowed; Android keeps the existing channel
            // and only updates its name and description.
            manager.createNotificationChannel(channel);
        }
    }
}
