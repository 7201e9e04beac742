package app.pritanix.feature.widget

import android.content.Context

import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.datastore.preferences.core.MutablePreferences
import androidx.glance.appwidget.state.updateAppWidgetState

import app.pritanix.domain.error.AppResult
import app.pritanix.domain.widget.WidgetContentSource
import app.pritanix.domain.widget.WidgetContent
import app.pritanix.domain.widget.WidgetRefreshScheduler
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class WidgetBinder @Inject constructor(
    @ApplicationContext val context: Context,
    val content: WidgetContentSource,
    val refresh: WidgetRefreshScheduler,
) {
    suspend fun bind(appWidgetId: Int, conversationId: String) {
        val glanceId = GlanceAppWidgetManager(context).getGlanceIdBy(appWidgetId)
        // Exceptions and non-success results both become null content, so the widget is still
        // bound and rendered without content.
        val resolvedContent =
            (runCatching { content.resolve(conversationId, null) }.getOrNull() as? AppResult.Success)?.value
        // The current user's id is only looked up when the content has a creator to compare against.
        val currentUserId =
            if (resolvedContent?.creatorUserId == null) {
                null
            } else {
                runCatching { content.myUserId() }.getOrNull()
            }
        // State is written before update() so the render reads the new state; refresh is scheduled
        // only after both.
        updateAppWidgetState(context, glanceId, bindState(conversationId, resolvedContent, currentUserId))
        DoodleWidget().update(context, glanceId)
        refresh.refresh(conversationId)
    }
}

/**
 * The state a freshly bound widget stores: the resolved content when there is some, else only the
 * conversation id (the widget then shows SettingUp). shownByMe marks a note created by this user.
 */
internal fun bindState(
    conversationId: String,
    content: WidgetContent?,
    myUserId: String?,
): suspend (MutablePreferences) -> Unit = { prefs ->
    if (content != null) {
        prefs.storeWidgetContent(content)
        prefs[WidgetKeys.shownByMe] = content.creatorUserId != null && content.creatorUserId == myUserId
    } else {
        prefs.clear()
        prefs[WidgetKeys.conversationId] = conversationId
    }
}
