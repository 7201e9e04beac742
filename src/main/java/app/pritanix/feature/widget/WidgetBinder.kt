package app.pritanix.feature.widget

import android.content.Context

import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState

import app.pritanix.domain.error.AppResult
import app.pritanix.domain.widget.WidgetContentSource
import app.pritanix.domain.widget.WidgetRefreshScheduler

class WidgetBinder(
    val context: Context,
    val content: WidgetContentSource,
    val refresh: WidgetRefreshScheduler,
) {
    suspend fun bind(appWidgetId: Int, conversationId: String?) {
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
        NibiWidgetApp().update(context, glanceId)
        refresh.refresh(conversationId)
    }
}
