/*
 * Tests the Glance home-screen widget inside a signed-in app. placed() binds a widget id through
 * Robolectric's AppWidgetManager shadow and sends the update broadcast so Glance knows the id;
 * state() reads the widget's stored Preferences, and render() composes DoodleWidget at 200 by 200
 * dp into views. The first two tests drive the pin receiver, the refresh worker and the
 * configuration activity, then check the stored keys. The last two render Preferences built by
 * hand and search the view tree's texts.
 */
package app.pritanix.feature.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.mutablePreferencesOf
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.compose
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition
import androidx.test.core.app.ActivityScenario
import androidx.work.ListenableWorker.Result
import app.pritanix.SignedInApp
import app.pritanix.data.remote.dto.CreateGroupRequestDto
import app.pritanix.domain.conversation.Streak
import app.pritanix.domain.error.AppResult
import app.pritanix.publishLine
import app.pritanix.domain.widget.WidgetContent
import app.pritanix.settings.settle
import app.pritanix.staging.R
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class DoodleWidgetTest : SignedInApp() {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * A DoodleWidget the launcher has placed under [id]. As on a device, the receiver then gets the update broadcast,
     * which records it in Glance's process-wide receiver list (an earlier class may have left that list empty).
     */
    private fun placed(id: Int): GlanceId {
        val provider = ComponentName(app, DoodleWidgetReceiver::class.java)
        val manager = AppWidgetManager.getInstance(app)
        // The provider must be registered as installed and binding allowed, or
        // bindAppWidgetIdIfAllowed would not bind the id.
        shadowOf(manager).addInstalledProvider(AppWidgetProviderInfo().also { it.provider = provider })
        shadowOf(manager).setAllowedToBindAppWidgets(true)
        manager.bindAppWidgetIdIfAllowed(id, provider)
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
        val glanceId = GlanceAppWidgetManager(app).getGlanceIdBy(id)
        // The Glance id is computed at once, but the test waits until Glance lists it among
        // DoodleWidget's ids.
        settle { glanceId in runBlocking { GlanceAppWidgetManager(app).getGlanceIds(DoodleWidget::class.java) } }
        return glanceId
    }

    private fun state(id: GlanceId): Preferences = runBlocking { getAppWidgetState(app, PreferencesGlanceStateDefinition, id) }

    /**
     * Glance's compose produces remote views for the given state, and applying them inflates real
     * views into a new FrameLayout the helpers below can walk.
     */
    private fun render(state: Preferences): View = runBlocking {
        DoodleWidget().compose(app, size = DpSize(200.dp, 200.dp), state = state).apply(app, FrameLayout(app))
    }

    /**
     * Depth-first walk collecting the text of each TextView in child order; other views add
     * nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * A view comes before its descendants, so first() on the result picks the outermost clickable
     * view.
     */
    private fun clickable(view: View): List<View> =
        (if (view.hasOnClickListeners()) listOf(view) else emptyList()) +
            (if (view is ViewGroup) (0 until view.childCount).flatMap { clickable(view.getChildAt(it)) } else emptyList())

    /** The pin callback binds the widget; the refresh worker brings in the latest drawing, and a tap opens it. */
    @Test fun pinnedWidgetShowsTheLatestDrawingAndOpensTheConversation() {
        val conversation = runBlocking { api.createGroup(CreateGroupRequestDto("Doodles")).conversationId }
        val id = placed(7)
        // The pin callback names widget id 7, the one just placed, and the conversation to bind;
        // the settle waits until the state stores that conversation.
        app.sendBroadcast(
            Intent(app, WidgetPinnedReceiver::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)
                .putExtra("app.pritanix.widget.CONVERSATION", conversation),
        )
        settle { state(id)[WidgetKeys.conversationId] == conversation }
        val noteId = runBlocking {
            // The cast fails the test on anything but success; publishing a line gives the note a
            // drawing to preview.
            val note = (notes.create(conversation, null, null) as AppResult.Success).value
            notes.publishLine(note.noteId, stroke())
            note.noteId
        }

        // The worker runs with the conversation and note as input and must succeed, leaving title,
        // note id and a preview path in the widget's state.
        assertEquals(Result.success(), work<WidgetRefreshWorker>("conversationId" to conversation, "noteId" to noteId))
        val shown = state(id)
        assertEquals("Doodles" to noteId, shown[WidgetKeys.title] to shown[WidgetKeys.noteId])
        assertNotNull(shown[WidgetKeys.previewPath])
        // Tapping the widget must start an activity whose data is the widget deep link with the
        // note id as a query parameter.
        clickable(render(shown)).first().performClick()
        assertEquals("nibi://widget/$conversation?noteId=$noteId", shadowOf(app).nextStartedActivity.dataString)
    }

    /** The configuration activity lists the conversations, binds the picked one and answers OK. */
    @Test fun configurationBindsThePickedConversation() {
        val conversation = runBlocking { api.createGroup(CreateGroupRequestDto("Pick me")).conversationId }
        val id = placed(8)
        lateinit var activity: Activity
        // The activity is launched for widget id 8, and the instance is captured to read its
        // result code once it finishes.
        ActivityScenario.launch<WidgetConfigurationActivity>(
            Intent(app, WidgetConfigurationActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 8),
        ).onActivity { activity = it }
        compose.waitUntil(30_000) { compose.onAllNodesWithText("Pick me").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Pick me").performClick()
        compose.onNodeWithText(app.getString(R.string.widget_config_use)).performClick()
        // Picking the conversation and pressing the use button finishes the activity; its result
        // must be OK and the conversation must be stored for the widget.
        compose.waitUntil(30_000) { activity.isFinishing }
        assertEquals(conversation to Activity.RESULT_OK, state(id)[WidgetKeys.conversationId] to shadowOf(activity).resultCode)
    }

    /** The stored streak is drawn over the drawing. */
    @Test fun showsTheStoredStreak() {
        val preview = File(app.cacheDir, "preview.png")
        // A real 40 by 30 PNG is written so the preview path in the state points at a file that
        // exists.
        preview.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val state = mutablePreferencesOf().apply {
            // An active streak of 5 with a timestamp one hour from now, which must show as a text
            // starting with "5 ".
            storeWidgetContent(WidgetContent("c1", "Ana", "n1", preview.path, 1L, null, false, Streak.Active(5, System.currentTimeMillis() + 3_600_000, true), true))
        }
        assertTrue(texts(render(state)).toString(), texts(render(state)).any { it.startsWith("5 ") })
    }

    /** Without a conversation the widget offers configuration; bound but not yet filled it is setting up, or tells the error. */
    @Test fun withoutAConversationOffersConfigurationAndWithoutContentSetsUp() {
        // Three states in turn: no keys gives the configure text; a conversation alone gives
        // setting up; adding the error "Offline" gives the offline text.
        assertTrue(texts(render(mutablePreferencesOf())).contains(app.getString(R.string.widget_configure)))
        val settingUp = mutablePreferencesOf().apply { set(WidgetKeys.conversationId, "c1") }
        assertTrue(texts(render(settingUp)).contains(app.getString(R.string.widget_setting_up)))
        settingUp[WidgetKeys.error] = "Offline"
        assertTrue(texts(render(settingUp)).contains(app.getString(R.string.widget_offline)))
    }
}
