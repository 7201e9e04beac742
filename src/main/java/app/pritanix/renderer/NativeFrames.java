/*
 * Binds the offscreen ring renderer in nibi_renderer, whose long handles from create and
 * createOffscreen are passed back to every other call. A missing library surfaces as
 * UnsatisfiedLinkError, which FrameBake catches.
 */
package app.pritanix.renderer;

import android.view.Surface;

public final class NativeFrames {

    public static final NativeFrames INSTANCE = new NativeFrames();

    static {
        System.loadLibrary("nibi_renderer");
    }

    public final native long create(Surface s, int w, int h, int paper);

    public final native long createOffscreen(int w, int h, int paper);

    public final native void destroy(long r);

    /**
     * Callers treat only a return value of 1 as success.
     */
    public final native int drawRing(long r, int style, int paper, float cx, float cy, float inner, float outer, float opacity, boolean clear);

    public final native void finish(long r);

    public final native byte[] readPixels(long r);

    public final native void resize(long r, int w, int h);
}
