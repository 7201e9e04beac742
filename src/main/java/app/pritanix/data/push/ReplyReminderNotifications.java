/*
 * Registers the reply-reminders notification channel with its localized name and description. It
 * posts no notification itself, and the channel exists only once ensureChannel has run.
 */
package app.pritanix.data.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.NonNull;

import app.pritanix.staging.R;

import dagger.hilt.android.qualifiers.ApplicationContext;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
@SuppressWarnings("all")
public final class ReplyReminderNotifications {
  public final Context context;

  @Inject
  public ReplyReminderNotifications(@ApplicationContext @NonNull final Context context) {
    this.context = context;
  }

  /** Creates the reminders channel; safe to call repeatedly. */
  public final void ensureChannel() {
    Context context = this.context;
    NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
    if (notificationManager != null) {
      // The channel id is a literal and must match the id used by whatever posts reminders, or
      // those posts target a channel that was never created.
      NotificationChannel channel = new NotificationChannel("reply-reminders", context.getString(R.string.notif_channel_reminders), NotificationManager.IMPORTANCE_DEFAULT);
      channel.setDescription(context.getString(R.string.notif_channel_reminders_description));
      notificationManager.createNotificationChannel(channel);
    }
  }
}
