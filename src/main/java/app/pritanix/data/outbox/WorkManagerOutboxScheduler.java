package app.pritanix.data.outbox;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

/**
 * Schedules outbox sends as unique WorkManager work ("outbox-send") that needs a connected network.
 */
@javax.inject.Singleton
public final class WorkManagerOutboxScheduler {
    public final WorkManager workManager;

    @javax.inject.Inject
    public WorkManagerOutboxScheduler(final WorkManager workManager) {
        this.workManager = workManager;
    }

    public final void enqueue(final ExistingWorkPolicy policy) {
        // Retries wait 30 s, then 60 s, 120 s and so on, up to WorkManager's backoff cap.
        final OneTimeWorkRequest request = (OneTimeWorkRequest) new OneTimeWorkRequest.Builder((Class) OutboxWorker.class).setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).setBackoffCriteria(BackoffPolicy.EXPONENTIAL, (long) 30, TimeUnit.SECONDS).build();
        // The fixed name puts every send in one unique chain; policy decides how this request
        // meets queued work.
        this.workManager.enqueueUniqueWork("outbox-send", policy, request);
    }

    /** Appends a send to the unique work chain, replacing it if it already finished. */
    public final void scheduleSend() {
        enqueue(ExistingWorkPolicy.APPEND_OR_REPLACE);
    }
}
