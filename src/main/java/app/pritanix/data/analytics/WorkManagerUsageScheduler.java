/*
 * Holds the injected WorkManager together with a prebuilt Constraints value, so callers can
 * enqueue work that waits for a connected network.
 */
package app.pritanix.data.analytics;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.WorkManager;
import androidx.work.impl.utils.NetworkRequestCompat;

import java.util.LinkedHashSet;

import kotlin.collections.CollectionsKt;

/** Keeps the WorkManager instance and a constraint that requires a connected network. */
@javax.inject.Singleton
public final class WorkManagerUsageScheduler {
    public final WorkManager workManager;
    public final Constraints online;

    @javax.inject.Inject
    public WorkManagerUsageScheduler(WorkManager workManager) {
        this.workManager = workManager;
        // Only the network type is set. Every other flag is false, both trigger delays are -1 and
        // the content-URI trigger set is empty.
        this.online = new Constraints(new NetworkRequestCompat(null), NetworkType.CONNECTED, false, false, false, false, -1L, -1L, CollectionsKt.toSet(new LinkedHashSet()));
    }
}
