/*
 * Schedules home-screen widget refreshes through WorkManager and can also draw the widgets
 * directly in-process. The suspend methods first try a local WidgetUpdater pass built from the
 * lazily fetched content, conversation and note sources. They then hand off to enqueue, which
 * posts a one-time WidgetRefreshWorker under a unique name for each conversation. forget clears
 * the stored state of every placed DoodleWidget and redraws each one.
 */
package app.pritanix.feature.widget

import android.content.Context
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.work.BackoffPolicy
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import dagger.hilt.android.qualifiers.ApplicationContext
import app.pritanix.domain.conversation.ConversationRepository
import app.pritanix.domain.note.NoteRepository
import app.pritanix.domain.widget.WidgetChange
import app.pritanix.domain.widget.WidgetContentSource
import app.pritanix.domain.widget.WidgetRefreshScheduler
import dagger.Lazy
import javax.inject.Inject
import javax.inject.Singleton
import java.util.concurrent.TimeUnit

/**
 * WorkManager-backed [WidgetRefreshScheduler]. Uses `APPEND_OR_REPLACE` to chain
 * refreshes for the same conversation serially.
 */
@Singleton
class WorkManagerWidgetRefreshScheduler @Inject constructor(
  private val workManager: WorkManager,
  @ApplicationContext private val context: Context,
  private val content: Lazy<WidgetContentSource>,
  private val conversations: Lazy<ConversationRepository>,
  private val notes: Lazy<NoteRepository>,
) : WidgetRefreshScheduler {

  /**
   * No local pass and no change details here, so the worker receives only the conversation id.
   */
  override fun refresh(conversationId: String) {
    enqueue(conversationId, null)
  }

  override suspend fun refreshNowFor(conversationId: String?, change: WidgetChange?) {
    // A failed local refresh counts as still needing the worker.
    val needsWorker =
      try {
        // A new updater is built on each call, so the lazy dependencies are only resolved once a
        // refresh actually happens.
        WidgetUpdater(context, content.get(), conversations.get(), notes.get())
          .update(conversationId, change, true)
      } catch (t: Throwable) {
        // Local refresh failed; fall through to worker.
        true
      }
    if (needsWorker) {
      enqueue(conversationId, change)
    }
  }

  override suspend fun showLocal(conversationId: String?, change: WidgetChange?) {
    try {
      WidgetUpdater(context, content.get(), conversations.get(), notes.get())
        .update(conversationId, change, false)
    } catch (t: Throwable) {
      // Local refresh failed; worker will handle it.
    }
    // Unlike refreshNowFor, this enqueues the worker on every call, even after a successful local
    // pass.
    enqueue(conversationId, change)
  }

  override suspend fun forget(conversationId: String?) {
    val glance = DoodleWidget()
    GlanceAppWidgetManager(context).getGlanceIds(glance.javaClass).forEach { id ->
      updateAppWidgetState(
        context,
        id,
      ) { prefs ->
        prefs[WidgetKeys.updatedAt] = 0L
        // A null id leaves the stored conversation id unchanged while the other fields are still
        // cleared.
        conversationId?.let { prefs[WidgetKeys.conversationId] = it }
        prefs[WidgetKeys.title] = ""
        prefs.remove(WidgetKeys.noteId)
        prefs.remove(WidgetKeys.previewPath)
        prefs.remove(WidgetKeys.streakDays)
      }
      glance.update(context, id)
    }
  }

  override fun enqueue(
    conversationId: String?,
    change: WidgetChange?,
  ) {
    val inputData =
      if (conversationId == null) {
        // With no conversation id the change is dropped as well, so the worker receives no input
        // keys at all.
        Data.EMPTY
      } else {
        Data.Builder()
          .putAll(
            buildMap<String, Any?> {
              put("conversationId", conversationId)
              if (change != null) {
                put("noteId", change.noteId)
                put("isNewNote", change.isNewNote)
                put("byMe", change.byMe)
              }
            },
          )
          .build()
      }
    // Linear backoff with a 30 second base gives retry delays of 30, 60, 90 seconds and so on.
    val work =
      OneTimeWorkRequestBuilder<WidgetRefreshWorker>()
        .setInputData(inputData)
        .setBackoffCriteria(BackoffPolicy.LINEAR, 30, TimeUnit.SECONDS)
        .build()
    // APPEND_OR_REPLACE chains subsequent re-enqueues after the in-flight worker rather
    // than queuing a second client refresh in parallel.
    workManager.enqueueUniqueWork(
      uniqueName(conversationId),
      ExistingWorkPolicy.APPEND_OR_REPLACE,
      work,
    )
  }

  /**
   * For example "abc" maps to widget-refresh-abc, while every null-id request shares the single
   * widget-refresh chain.
   */
  private fun uniqueName(conversationId: String?) =
    conversationId?.let { "widget-refresh-$it" } ?: "widget-refresh"
}
