/*
 * Reads each placed DoodleWidget's stored Glance preferences and returns the first preview path
 * whose conversation and note ids both match; any thrown failure yields null.
 */
package app.pritanix.feature.widget

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Looks up the preview path stored on a widget that currently shows the given
 * conversation and note.
 */
class GlanceWidgetShownPicture @Inject constructor(@ApplicationContext context: Context) {

    private val context: Context = context.applicationContext

    /**
     * Null ids match only widgets with no stored id, because the comparison is plain nullable
     * equality.
     */
    suspend fun previewFor(conversationId: String?, noteId: String?): String? = runCatching {
        val manager = GlanceAppWidgetManager(context)
        manager.getGlanceIds(DoodleWidget::class.java).firstNotNullOfOrNull { glanceId ->
            val state: Preferences = getAppWidgetState(context, PreferencesGlanceStateDefinition, glanceId)
            val path = state[WidgetKeys.previewPath]
            // Widgets with matching ids but no path are skipped, and the search continues.
            if (path != null &&
                state[WidgetKeys.conversationId] == conversationId &&
                state[WidgetKeys.noteId] == noteId
            ) path else null
        }
    }.getOrNull()
}
