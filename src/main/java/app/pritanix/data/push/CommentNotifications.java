package app.pritanix.data.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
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

/**
 * On-device comment alerts. A comment banner is built from the push's data fields: the sender and
 * a quoted preview for a normal comment, or the preview text itself for a direct comment.
 *
 * Each note's comment notification uses a stable tag, so a later comment replaces the same banner
 * instead of stacking a new one.
 */
@Singleton
public final class CommentNotifications {
    public final Context context;

    @Inject
    public CommentNotifications(@ApplicationContext Context context) {
        this.context = context;
    }

    /** Show (or refresh) the comment banner for `event`. */
    public final void show(CommentEvent event) {
        String noteId = event.getNoteId();
        Context context = this.context;
        // On API 33 and later, without the notification permission, nothing is posted and no error
        // is raised.
        if (Build.VERSION.SDK_INT >= 33 && ActivityCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") != 0) {
            return;
        }
        // A direct comment shows its preview as-is; without a preview it falls back to a generic line.
        String preview = event.getPreview();
        UiText senderName = NoteNotificationsKt.nameOrSomeone(event.getSenderDisplayName());
        boolean direct = event.getDirect();
        // Example: a direct comment with preview "see you" shows "see you". A normal comment with
        // no preview uses the generic line with the sender's name.
        UiText body = direct && preview != null ? new UiText.Raw(preview)
                : direct ? new UiText.Res(R.string.notif_comment_generic_direct)
                : preview != null ? new UiText.Res(R.string.notif_comment, senderName, preview)
                : new UiText.Res(R.string.notif_comment_generic, senderName);

        // The title is the sender's name in every case, including direct comments.
        String title = senderName.resolve(context);
        String text = body.resolve(context);
        // Tag and id 2 together identify the banner, so posting again for the same note replaces
        // it.
        String tag = "comment:" + noteId;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "doodles");
        builder.setSmallIcon(R.drawable.ic_stat_nibi);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setCategory("msg");
        builder.setPriority(0);
        builder.setAutoCancel(true);
        // The request code is the hash of the same string as the tag, so each note gets its own
        // PendingIntent rather than updating another note's.
        int requestCode = ("comment:" + noteId).hashCode();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("nibi://note/" + noteId + "?comments=true"));
        // Limits the deep link to this app's own activities.
        intent.setPackage(context.getPackageName());
        intent.addFlags(335544320);
        PendingIntent activity = PendingIntent.getActivity(context, requestCode, intent, 201326592);
        // Throws if getActivity returned null, instead of posting a banner with no tap action.
        activity.getClass();
        builder.setContentIntent(activity);
        Notification notification = builder.build();
        notification.getClass();
        NotificationManagerCompat.from(context).notify(tag, 2, notification);
    }
}
