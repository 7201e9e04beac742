package app.pritanix.core.concurrency;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.scheduling.DefaultIoScheduler;

/**
 * Named access to the kotlinx.coroutines dispatchers for Java call sites.
 */
public abstract class AppDispatchers {

    /** IO / blocking work. */
    public static final DefaultIoScheduler io;

    static {
        CoroutineDispatcher scheduler = Dispatchers.getDefault();
        // Every caller shares this one scheduler instance for blocking work.
        io = DefaultIoScheduler.INSTANCE;
    }
}
