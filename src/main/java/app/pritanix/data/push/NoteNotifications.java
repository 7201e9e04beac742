/*
 * Posts a notification for a note event that opens the note through a deep link into this app when
 * tapped. show checks the notification permission, creates the doodles channel, and takes the
 * title from the sender name and the text from a string chosen by event type. It then attaches a
 * pending intent that carries the note and revision ids.
 */
package app.pritanix.data.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.pritanix.core.ui.UiText;
import app.pritanix.staging.R;

import dagger.hilt.android.qualifiers.ApplicationContext;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Shows the doodle notification: the sender as title, the event line naming the sender as text. */
@Singleton
public final class NoteNotifications {
  private static final String CHANNEL_ID = "doodles";
  public final Context context;

  @Inject
  public NoteNotifications(@ApplicationContext Context context) {
    this.context = context;
  }

  public final void show(NoteEvent event) {
    String noteId = event.noteId;
    // On API 33 and above, posting needs the POST_NOTIFICATIONS grant; without it the event is
    // dropped silently, before any channel is created.
    if (Build.VERSION.SDK_INT >= 33
        && ActivityCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS")
            != PackageManager.PERMISSION_GRANTED) {
      return;
    }
    // Created on every call; registering an existing channel id again only updates its name and
    // description.
    NotificationChannel channel =
        new NotificationChannel(
            CHANNEL_ID,
            context.getString(R.string.notif_channel_doodles),
            NotificationManager.IMPORTANCE_DEFAULT);
    channel.setDescription(context.getString(R.string.notif_channel_doodles_description));
    NotificationManager notificationManager =
        context.getSystemService(NotificationManager.class);
    if (notificationManager != null) {
      notificationManager.createNotificationChannel(channel);
    }

    // Display names are resolved at render time.
    UiText sender = NoteNotificationsKt.nameOrSomeone(event.senderDisplayName);
    String eventType = event.eventType;
    // Any type other than NEW_NOTE or NOTE_DELETED gets the modified string, so an unknown type
    // such as "NOTE_EDITED" gives notif_note_modified.
    UiText verb =
        new UiText.Res(
            eventType.equals("NEW_NOTE")
                ? R.string.notif_note_new
                : eventType.equals("NOTE_DELETED")
                    ? R.string.notif_note_deleted
                    : R.string.notif_note_modified,
            new Object[] {sender});

    NotificationCompat.Builder b =
        new NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_nibi)
            .setContentTitle(sender.resolve(context))
            .setContentText(verb.resolve(context))
            .setCategory(NotificationCompat.CATEGORY_SOCIAL)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true);

    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("nibi://note/" + noteId));
    intent.setPackage(context.getPackageName());
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("app.pritanix.extra.NOTE_ID", noteId);
    intent.putExtra("app.pritanix.extra.REVISION_ID", event.revisionId);
    intent.putExtra("app.pritanix.extra.PRELOAD", true);
    // The note id's hash is the request code, so each note gets its own PendingIntent, and
    // FLAG_UPDATE_CURRENT makes a later event for that note overwrite its extras.
    PendingIntent pi =
        PendingIntent.getActivity(
            context,
            noteId.hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    b.setContentIntent(pi);
    // Tag noteId with id 1 identifies the notification, so a newer event for the same note
    // replaces the older one.
    NotificationManagerCompat.from(context).notify(noteId, 1, b.build());
  }
}
