/*
 * Erases the app's local data on the injected io dispatcher. It cancels WorkManager jobs and
 * notifications, clears the database tables and each preferences store, then deletes the app's own
 * file directories and the cache contents, and finally calls the widget scheduler. Every step runs
 * inside best, so one failure does not stop later steps, but cancellation still ends the wipe.
 */
package app.pritanix.data.identity

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import androidx.datastore.preferences.core.edit
import androidx.work.WorkManager
import app.pritanix.data.local.NibiDatabase
import app.pritanix.data.preferences.AppPreferences
import app.pritanix.data.preferences.HomeLayoutStore
import app.pritanix.data.preferences.MutedConversationsStore
import app.pritanix.data.preferences.SavedColoursStore
import app.pritanix.data.preferences.SavedToolsStore
import app.pritanix.data.preferences.colourStore
import app.pritanix.data.preferences.homeLayoutStore
import app.pritanix.data.preferences.mutedStore
import app.pritanix.data.preferences.preferencesStore
import app.pritanix.data.preferences.toolStore
import app.pritanix.domain.widget.WidgetRefreshScheduler
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

@Singleton
class LocalDataWiper @Inject constructor(
    @ApplicationContext val context: Context,
    val database: NibiDatabase,
    val preferences: AppPreferences,
    val savedColours: SavedColoursStore,
    val homeLayout: HomeLayoutStore,
    val muted: MutedConversationsStore,
    val widgets: WidgetRefreshScheduler,
    @Named("io") val io: CoroutineDispatcher,
    val savedTools: SavedToolsStore?,
) {
    suspend fun wipe() {
        withContext(io) {
            // result.get() blocks until the cancel request completes, which is acceptable because
            // this runs on the io dispatcher.
            best({ WorkManager.getInstance(context).cancelAllWork().result.get() })
            best({ NotificationManagerCompat.from(context).cancelAll() })

            best({ database.clearAllTables() })
            best({ preferences.context.preferencesStore.edit { it.clear() } })
            best({ savedColours.context.colourStore.edit { it.clear() } })
            best({
                // Copying to a local allows a smart cast; when no tools store is injected, this
                // step does nothing.
                val tools = savedTools
                if (tools != null) {
                    tools.context.toolStore.edit { it.clear() }
                }
            })
            best({ homeLayout.context.homeLayoutStore.edit { it.clear() } })
            best({ muted.context.mutedStore.edit { it.clear() } })

            // Only these named subdirectories of filesDir are deleted, so any other files under
            // filesDir remain.
            for (directory in OWN_DIRECTORIES) {
                best({ File(context.filesDir, directory).deleteRecursively() })
            }
            // listFiles returns null if the cache directory cannot be listed, and then nothing is
            // deleted; the cache directory itself is kept.
            best({ context.cacheDir.listFiles()?.forEach { it.deleteRecursively() } })

            best({ widgets.forget(null) })
        }
    }

    companion object {
        val OWN_DIRECTORIES = listOf("media", "sticker_library", "photos", "stickers")
    }
}
