package app.pritanix.feature.widget

import android.content.Context
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition
import app.pritanix.domain.conversation.ConversationRepository
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.note.NoteRepository
import app.pritanix.domain.widget.WidgetChange
import app.pritanix.domain.widget.WidgetContentSource

/**
 * Brings every placed [DoodleWidget] showing [update]'s conversation up to date from the
 * [content] source and redraws it.
 */
class WidgetUpdater(
    private val context: Context,
    private val content: WidgetContentSource,
    private val conversations: ConversationRepository,
    private val notes: NoteRepository,
) {
    /**
     * Updates the widgets showing [changedConversationId] (every bound widget when null), showing
     * [changedNote] when given. Returns true when some widget could not be brought up to date, so
     * the caller schedules (or retries) the background refresh.
     */
    suspend fun update(changedConversationId: String?, changedNote: WidgetChange?, fromBackground: Boolean): Boolean {
        val widget = DoodleWidget()
        var needsRetry = false
        for (id in GlanceAppWidgetManager(context).getGlanceIds(DoodleWidget::class.java)) {
            val conversationId = getAppWidgetState(context, PreferencesGlanceStateDefinition, id)[WidgetKeys.conversationId]
                ?: continue
            if (changedConversationId != null && conversationId != changedConversationId) continue
            val resolved = runCatching { content.resolve(conversationId, changedNote?.noteId) }.getOrNull()
            if (resolved is AppResult.Success) {
                val myUserId = resolved.value.creatorUserId?.let { runCatching { content.myUserId() }.getOrNull() }
                updateAppWidgetState(context, id) { prefs ->
                    prefs.storeWidgetContent(resolved.value)
                    prefs[WidgetKeys.shownByMe] = changedNote?.byMe
                        ?: (resolved.value.creatorUserId != null && resolved.value.creatorUserId == myUserId)
                }
                widget.update(context, id)
            } else {
                needsRetry = true
            }
        }
        return needsRetry
    }
}
