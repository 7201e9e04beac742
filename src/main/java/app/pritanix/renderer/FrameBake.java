/*
 * Bakes a ring frame into a Bitmap by submitting the drawing to a single daemon worker thread and
 * blocking until it finishes. The native offscreen renderer is created once and kept in static
 * fields that the ring task also reads. A style with no native ring code, an unavailable renderer
 * or any thrown error yields null instead of an exception.
 */
package app.pritanix.renderer;

import android.graphics.Bitmap;

import app.pritanix.domain.drawing.FrameStyle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Result$Failure;

public final class FrameBake {

    public static final FrameBake INSTANCE = new FrameBake();
    /**
     * Native renderer pointer, where 0 means none exists yet or creation failed.
     */
    public static long handle;
    public static boolean failed;
    public static final ExecutorService gpu = Executors.newSingleThreadExecutor(new FrameBakeThreadFactory((byte) 0));

    // Lazily creates the shared offscreen renderer; a failed attempt is not retried.
    public static long renderer(int width, int height) {
        long current = handle;
        if (current == 0 && !failed) {
            try {
                current = NativeFrames.INSTANCE.createOffscreen(width, height, 0);
            } catch (UnsatisfiedLinkError unused) {
                // A missing native library is treated like a 0 handle, so callers get null bitmaps
                // instead of a crash.
                current = 0;
            }
            handle = current;
            // Width and height only matter on the first successful call, because later callers get
            // the same renderer and must resize it themselves.
            failed = current == 0;
        }
        return handle;
    }

    public final Bitmap ring(FrameStyle style, int paper, int width, int height, float centerX, float centerY, float inner, float outer, float opacity) {
        // Only some frame styles have a native ring style.
        Integer styleCode;
        // For example, a style at ordinal 7 maps to native code 1, while ordinal 9 maps to null
        // and returns before the worker thread is used.
        switch (style.ordinal()) {
            case 6:
                styleCode = 0;
                break;
            case 7:
                styleCode = 1;
                break;
            case 8:
                styleCode = 2;
                break;
            case 10:
                styleCode = 3;
                break;
            default:
                styleCode = null;
                break;
        }
        if (styleCode == null) {
            return null;
        }
        int code = styleCode.intValue();
        Object result;
        try {
            // get() blocks the caller until the worker finishes, and any throwable, including
            // interruption or an error inside the task, becomes a failure that is returned as null
            // below.
            result = gpu.submit(new FrameBakeRingTask(this, width, height, code, paper, centerX, centerY, inner, outer, opacity)).get();
        } catch (Throwable e) {
            result = new Result$Failure(e);
        }
        return (Bitmap) (result instanceof Result$Failure ? null : result);
    }
}
