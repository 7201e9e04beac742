package app.pritanix.core.concurrency;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.scheduling.DefaultIoScheduler;
import kotlinx.coroutines.scheduling.DefaultScheduler;

/**
 * Named access to the kotlinx.coroutines dispatchers for Java call sites.
 */
public abstract class AppDispatchers {

    /** IO / blocking work. */
    public static final DefaultIoScheduler io;

    static {
        DefaultScheduler scheduler = Dispatchers.Default;
        // Every caller shares this one scheduler instance for blocking work.
        io = DefaultIoScheduler.INSTANCE;
    }
}
