package app.pritanix.data.push;

import androidx.annotation.NonNull;
import androidx.work.impl.WorkManagerImpl;

/**
 * Holds the WorkManager only. This class enqueues nothing.
 */
@SuppressWarnings("all")
public final class WorkManagerGroupAccessRevokedScheduler {
  public final WorkManagerImpl workManager;

  public WorkManagerGroupAccessRevokedScheduler(@NonNull final WorkManagerImpl workManager) {
    this.workManager = workManager;
  }
}
