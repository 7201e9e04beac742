package app.pritanix.data.push;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Enqueues [PushTokenWorker] as a single unique, network-constrained job. */
@Singleton
@SuppressWarnings("all")
public final class WorkManagerPushTokenScheduler {
  public final WorkManager workManager;

  @Inject
  public WorkManagerPushTokenScheduler(@NonNull final WorkManager workManager) {
    this.workManager = workManager;
  }

  /** Enqueue a network-constrained token sync; a newer request replaces a pending one. */
  public final void scheduleSync() {
    // Retries back off exponentially from 30 s (30, 60, 120 s…), up to WorkManager's maximum
    // backoff.
    OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(PushTokenWorker.class)
        .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
        .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
        .build();
    // With one fixed name and REPLACE, repeated calls cancel any pending or running sync. At most
    // one token sync is queued.
    workManager.enqueueUniqueWork("push-token-sync", ExistingWorkPolicy.REPLACE, request);
  }
}
