package app.pritanix.spen

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import app.pritanix.AppScreenTest
import app.pritanix.NibiApplication
import app.pritanix.data.preferences.AppPreferences
import app.pritanix.data.preferences.preferencesStore
import app.pritanix.data.remote.dto.CreateGroupRequestDto
import app.pritanix.domain.stylus.SPenEjectAction
import app.pritanix.domain.stylus.SPenEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SPenLifecycleTest : AppScreenTest() {
    /** The receiver the app registers at start hands the pen's insert and eject to the injected lifecycle. */
    @Test
    fun penBroadcastsReachTheLifecycleEvents() {
        val context = ApplicationProvider.getApplicationContext<NibiApplication>()
        val seen = mutableListOf<SPenEvent>()
        val job = CoroutineScope(Dispatchers.Unconfined).launch { context.sPen.events.collect { seen += it } }
        context.sendBroadcast(Intent("com.samsung.pen.INSERT").putExtra("penInsert", true))
        context.sendBroadcast(Intent("com.samsung.pen.INSERT").putExtra("penInsert", false))
        shadowOf(Looper.getMainLooper()).idle()
        job.cancel()
        assertEquals(listOf(SPenEvent.INSERTED, SPenEvent.REMOVED), seen)
    }

    /**
     * Pulling the pen out, with a chat chosen for new notes: "Do nothing" does nothing, "Show a notification" posts one
     * that opens a new page in that chat, and "Open Nibi" opens the app on that page.
     */
    @Test
    fun penOutDoesWhatTheStylusSettingSays() {
        val conversationId = runBlocking { enrol("pen@x.org").createGroup(CreateGroupRequestDto("Pages")) }.conversationId
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS")
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        fun penOut(action: SPenEjectAction) {
            runBlocking {
                app.preferencesStore.edit {
                    it[AppPreferences.KEY_SPEN_EJECT_ACTION] = action.name
                    it[AppPreferences.KEY_SPEN_EJECT_CONVERSATION] = conversationId
                }
            }
            app.sendBroadcast(Intent(SPenLifecycleReceiver.ACTION).putExtra(SPenLifecycleReceiver.EXTRA_INSERTED, false))
        }
        penOut(SPenEjectAction.NONE)
        shadowOf(Looper.getMainLooper()).idle()
        penOut(SPenEjectAction.NOTIFY)
        idleUntil { notifications.size() > 0 }
        // The ejects are handled in turn, so "Do nothing" is done by now: it opened nothing.
        assertNull(shadowOf(app).nextStartedActivity)
        val offered = shadowOf(notifications.allNotifications.single().contentIntent).savedIntent

        penOut(SPenEjectAction.OPEN)
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        val opened = shadowOf(app).nextStartedActivity
        assertEquals("nibi://widget/$conversationId?start=new&source=spen", opened.dataString)
        assertEquals(opened.dataString, offered.dataString)
        // The link as the app's new task opens it (the system's restart of the task).
        open(opened.dataString!!)
        waitForTag("centreTool")
    }
}
