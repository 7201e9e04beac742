package app.pritanix.data.push;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Enqueues [NotePushSyncWorker] runs for incoming note events. */
@Singleton
@SuppressWarnings("all")
public final class WorkManagerNotePushSyncScheduler {
  public final WorkManager workManager;

  @Inject
  public WorkManagerNotePushSyncScheduler(@NonNull final WorkManager workManager) {
    this.workManager = workManager;
  }

  /** Schedule a network-constrained sync of [event], replacing any pending sync for the note. */
  public final void schedule(@NonNull final NoteEvent event) {
    // Only these three strings reach the worker. revisionId and the sender name are not passed.
    Data input = new Data.Builder()
        .putString("conversationId", event.conversationId)
        .putString("noteId", event.noteId)
        .putString("eventType", event.eventType)
        .build();
    // Retries back off exponentially from 30 s (30, 60, 120 s…), up to WorkManager's maximum
    // backoff. Because of REPLACE below, a running sync for the same note is cancelled.
    OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(NotePushSyncWorker.class)
        .setInputData(input)
        .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
        .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
        .build();
    // Keyed by note, so a burst of edits collapses to the newest.
    workManager.enqueueUniqueWork("note-push-sync-" + event.noteId, ExistingWorkPolicy.REPLACE, request);
  }
}
