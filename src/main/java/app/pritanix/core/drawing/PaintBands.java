/*
 * Splits a width-by-height area into horizontal strips, gives each strip's Rect to the painter on
 * a lazily built executor, and waits for them all. With one strip it calls the painter once, on
 * the calling thread, with the whole area. The band count is fixed at class load from the
 * processor count, and the painter may run on several pool threads at once.
 */
package app.pritanix.core.drawing;

import android.graphics.Rect;

import androidx.work.Worker$$ExternalSyntheticLambda1;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import kotlin.SynchronizedLazyImpl;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;

/**
 * Paints an area in horizontal bands on a shared thread pool, or in one piece when there is only
 * one band. The first failure of any band is rethrown once all bands have finished.
 */
public abstract class PaintBands {
    public static final int threads;
    public static final int bands;
    public static final SynchronizedLazyImpl pool$delegate;

    static {
        int coerceIn;
        // Half the processors, held to 1..4: 8 processors give 4, and 2 or 3 give 1.
        coerceIn = RangesKt.coerceIn(Runtime.getRuntime().availableProcessors() / 2, 1, 4);
        threads = coerceIn;

        int i = coerceIn;

        // Two bands per thread, so 4 threads give 8 bands; one thread means the area is never
        // split.
        bands = i == 1 ? 1 : i * 2;
        // The executor is only built on the first getValue, under the lazy holder's lock, so
        // loading the class alone does not create it.
        pool$delegate = new SynchronizedLazyImpl(new Worker$$ExternalSyntheticLambda1((byte) 23));
    }

    public static final void paint(int width, int height, Function1 painter) {
        Unit unit;
        try {
            int rows = height < 1 ? 1 : height;
            // No more bands than rows, so no strip is empty; a height of 0 or less counts as one
            // row and takes the single call.
            int count = RangesKt.coerceAtMost(bands, rows);
            Throwable th = null;
            if (count <= 1) {
                painter.invoke(new Rect(0, 0, width, height));
                return;
            }
            ExecutorService executorService = (ExecutorService) pool$delegate.getValue();
            ArrayList arrayList = new ArrayList(count);
            for (int index = 0; index < count; index++) {
                final int band = index;
                arrayList.add(new Callable() {
                    @Override
                    public final Unit call() {
                        // Height 100 in 8 bands: band 3 spans rows 37 to 50, and each band's
                        // bottom equals the next band's top, so the strips tile the area with no
                        // gap or overlap.
                        Rect rect = new Rect(0, (height * band) / count, width, ((band + 1) * height) / count);
                        painter.invoke(rect);
                        return Unit.INSTANCE;
                    }
                });
            }
            // invokeAll returns only after every band has finished; the first failure in band
            // order is kept, not the first in time.
            Iterator it = executorService.invokeAll(arrayList).iterator();
            while (it.hasNext()) {
                try {
                    unit = (Unit) ((Future) it.next()).get();
                } catch (ExecutionException e) {
                    Throwable cause = e.getCause();
                    if (cause == null) {
                        cause = e;
                    }
                    if (th == null) {
                        th = cause;
                    }
                }
            }
            if (th != null) {
                throw th;
            }
        } catch (Throwable th2) {
            // Rethrows the painter's exception, or an interruption from the wait, unwrapped.
            throw sneakyThrow(th2);
        }
    }

    /** Rethrows any throwable, checked or not, without wrapping it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
