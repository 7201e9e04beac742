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

  /**
   * Re-asserts this device's token with the server. With kickNow the sync starts over at once,
   * replacing a pending one (and its backoff); otherwise a sync already queued is kept.
   */
  public final void schedulePushTokenUpsert(boolean kickNow) {
    if (kickNow) {
      scheduleSync();
      return;
    }
    OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(PushTokenWorker.class)
        .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
        .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
        .build();
    workManager.enqueueUniqueWork("push-token-sync", ExistingWorkPolicy.KEEP, request);
  }

  /**
   * After a sign-out: drops a queued or running token sync, as there is no session left to
   * register the token for (the sign-out itself cleared the token on the server).
   */
  public final void schedulePushTokenClear() {
    workManager.cancelUniqueWork("push-token-sync");
  }
}
