/*
 * Posts partner-system notifications on the partners channel. The caller supplies a title and body
 * pair, a tag and a deep-link uri. show checks the permission and registers the channel, then
 * resolves both texts against the context. It posts under the tag so that a repeat replaces the
 * earlier notification.
 */
package app.pritanix.data.push;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.pritanix.core.ui.UiText;
import app.pritanix.staging.R;

import kotlin.Pair;

import dagger.hilt.android.qualifiers.ApplicationContext;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Shows partner-system notifications on their own "partners" channel, resolving the [UiText] title
 * and body at render time.
 */
@Singleton
@SuppressWarnings("all")
public final class PartnerNotifications {
  /**
   * Shared by channel creation and the builder, so the notification always targets the channel
   * registered here.
   */
  private static final String CHANNEL_ID = "partners";

  public final Context context;

  @Inject
  public PartnerNotifications(@ApplicationContext @NonNull final Context context) {
    this.context = context;
  }

  /**
   * @param text (title, body) UI-text pair, resolved here at render time
   * @param tag notification tag, also the pending intent's request code
   * @param uri deep link opened when the notification is tapped
   */
  public final void show(@NonNull final Pair<UiText, UiText> text, @NonNull final String tag, @NonNull final String uri) {
    // Without the POST_NOTIFICATIONS grant on API 33 and above, the method returns before anything
    // is posted.
    if (Build.VERSION.SDK_INT >= 33 && ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
      return;
    }

    // If no NotificationManager is available, channel setup is skipped, but the notification is
    // still built and posted.
    NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
    if (notificationManager != null) {
      NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.notif_channel_partners), NotificationManager.IMPORTANCE_DEFAULT);
      channel.setDescription(context.getString(R.string.notif_channel_partners_description));
      notificationManager.createNotificationChannel(channel);
    }

    UiText title = text.component1();
    UiText body = text.component2();

    // setPackage keeps the deep link inside this app, even if another app handles the same uri
    // scheme.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    intent.setPackage(context.getPackageName());
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

    NotificationCompat.Builder b = new NotificationCompat.Builder(context, CHANNEL_ID)
        .setSmallIcon(R.drawable.ic_stat_nibi)
        .setContentTitle(title.resolve(context))
        .setContentText(body.resolve(context))
        .setCategory(NotificationCompat.CATEGORY_SOCIAL)
        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        .setAutoCancel(true)
        .setContentIntent(PendingIntent.getActivity(
            context,
            tag.hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        ));
    // Id 4 with the caller's tag identifies the notification; a second show with the same tag
    // replaces the first and reuses its PendingIntent through the shared request code.
    NotificationManagerCompat.from(context).notify(tag, 4, b.build());
  }
}
