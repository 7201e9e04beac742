/*
 * Posts note, comment and partner notifications, then reads the shadow tray as a map from tag to
 * channel and text. The two note events share note n1, and the tray keeps one notification for it.
 * Comment notifications are tagged with "comment:" plus the note id, and partner notifications
 * with the request id.
 */
package app.pritanix.data.push

import android.app.Application
import android.app.NotificationManager
import androidx.core.app.NotificationCompat
import androidx.test.core.app.ApplicationProvider
import app.pritanix.core.ui.UiText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    /** Note, comment and partner pushes post on their channels, one notification per note or request. */
    @Test fun pushNotificationsLandOnTheirChannels() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(context).grantPermissions("android.permission.POST_NOTIFICATIONS")
        val notes = NoteNotifications(context)
        // Two events on the same note, with revisions r1 and r2, are expected to leave a single
        // notification tagged n1.
        notes.show(NoteEvent("NEW_NOTE", "c1", "n1", "r1", "u2", "Ann"))
        notes.show(NoteEvent("NOTE_MODIFIED", "c1", "n1", "r2", "u2", "Ann"))
        CommentNotifications(context).show(CommentEvent("c1", "n2", "m1", "u2", "Ann", "see you", silent = false, direct = true))
        // A title and text pair, the request id used as the tag, and a link string.
        PartnerNotifications(context).show(UiText.Raw("Bo") to UiText.Raw("wants to be partners"), "req-1", "nibi://invite?invitePane=contacts")

        val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).activeNotifications
            .associate { it.tag to (it.notification.channelId to it.notification.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString()) }
        // Three tags in all: the second note event did not add one.
        assertEquals(setOf("n1", "comment:n2", "req-1"), posted.keys)
        // Only the channel is checked for the note.
        assertEquals("doodles", posted.getValue("n1").first)
        assertEquals("doodles" to "see you", posted.getValue("comment:n2"))
        assertEquals("partners" to "wants to be partners", posted.getValue("req-1"))
    }
}
