/*
 * Checks how NibiMessagingService handles live-invite pushes. Robolectric creates the service, the
 * test calls onMessageReceived directly, and it reads the invite coordinator's pending list and
 * the shadow notification tray. Both tests clear the stores at the start and at the end, because
 * the stores outlast a single test.
 */
package app.pritanix.data.push

import android.app.Application
import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import app.pritanix.data.identity.Enrollment
import app.pritanix.settings.clearStores
import app.pritanix.settings.settle
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NibiMessagingServiceTest {
    /** The injected service drops pushes until the device is enrolled, then routes a live invite to the inbox and the tray. */
    @Test fun liveInvitePushReachesInboxOnceEnrolled() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        clearStores(context)
        // Granting the permission lets the invite reach the tray.
        shadowOf(context).grantPermissions("android.permission.POST_NOTIFICATIONS")
        val service = Robolectric.buildService(NibiMessagingService::class.java).create().get()
        // expiresAt is one minute ahead, so the invite is still live when it arrives.
        val push = RemoteMessage.Builder("local").setData(
            mapOf(
                "eventType" to "LIVE_INVITE", "inviteId" to "i1", "noteId" to "n1", "conversationId" to "c1",
                "expiresAt" to (System.currentTimeMillis() + 60_000).toString(), "senderDisplayName" to "Ann",
            ),
        ).build()

        service.onMessageReceived(push)
        // No enrollment yet, so the push is dropped and nothing is pending.
        assertEquals(emptyList<Any>(), service.liveInvites.pending.value)

        runBlocking { service.session.saveEnrollment(Enrollment("fb-1", "u1", "d1")) }
        service.onMessageReceived(push)
        // The same push sent again after enrollment is now kept.
        assertEquals(listOf("i1"), service.liveInvites.pending.value.map { it.inviteId })
        // The coordinator's own collector may post first, from its background scope.
        val tray = shadowOf(context.getSystemService(NotificationManager::class.java))
        // settle waits until the tray shows a notification.
        settle { tray.activeNotifications.isNotEmpty() }
        val posted = tray.activeNotifications.single()
        // The tag is built from the invite id, and the notification goes to the live-invites
        // channel.
        assertEquals("live-invite:i1" to "live-invites", posted.tag to posted.notification.channelId)
        clearStores(context)
    }

    /** An invite that came while notifications were refused is posted at the next start, once they are allowed. */
    @Test fun liveInviteHeldForTheMissingPermissionIsPostedByTheCatchUpOnceAllowed() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        clearStores(context)
        // With the permission refused, the invite can be kept but not posted.
        shadowOf(context).denyPermissions("android.permission.POST_NOTIFICATIONS")
        val service = Robolectric.buildService(NibiMessagingService::class.java).create().get()
        runBlocking { service.session.saveEnrollment(Enrollment("fb-1", "u1", "d1")) }
        service.onMessageReceived(
            RemoteMessage.Builder("local").setData(
                mapOf("eventType" to "LIVE_INVITE", "inviteId" to "i2", "noteId" to "n1", "expiresAt" to (System.currentTimeMillis() + 60_000).toString()),
            ).build(),
        )
        val tray = shadowOf(context.getSystemService(NotificationManager::class.java))
        // The invite is pending, and no notification was posted.
        assertEquals(listOf("i2") to 0, service.liveInvites.pending.value.map { it.inviteId } to tray.activeNotifications.size)

        shadowOf(context).grantPermissions("android.permission.POST_NOTIFICATIONS")
        // Once the permission is granted, the catch-up posts the held invite.
        runBlocking { service.liveInvites.prepareCatchUp() }
        assertEquals(listOf("live-invite:i2"), tray.activeNotifications.map { it.tag })
        clearStores(context)
    }
}
