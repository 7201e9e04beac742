/*
 * Singleton that holds the injected WorkManager for profile refreshes; in the code shown it
 * schedules nothing.
 */
package app.pritanix.data.push;

import androidx.annotation.NonNull;
import androidx.work.WorkManager;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
@SuppressWarnings("all")
public final class WorkManagerProfileRefreshScheduler {
  public final WorkManager workManager;

  @Inject
  public WorkManagerProfileRefreshScheduler(@NonNull final WorkManager workManager) {
    this.workManager = workManager;
  }
}
